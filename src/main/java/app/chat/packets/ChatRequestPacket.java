/*
 * Turns a Record into a chat request JSON object. It takes message_type from the constructor, room
 * from getSummary, message from getTitle and packet_id from getAuthor. Each toJson call builds a
 * fresh object and stores it in packet.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestPacket implements PacketSource {
    JSONObject packet;
    Record request;
    String messageType;


    @Override
    public JSONObject toJson() {
        packet = new JSONObject();
        try {
            packet.put("message_type", messageType);
            if (request.getSummary() != null) {
                packet.put("room", request.getSummary());
            } else {
                // IllegalArgumentException is not a JSONException, so it escapes the catch below
                // and reaches toJson's caller.
                throw new IllegalArgumentException("roomUUID can not be null");
            }
            packet.put("message", request.getTitle());
            packet.put("packet_id", request.getAuthor());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packet;
    }


    public ChatRequestPacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
