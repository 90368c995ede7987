/*
 * Builds the JSON for a coordinate request from a Record, using the same keys as the chat request:
 * message_type, room (getSummary), message (getTitle) and packet_id (getAuthor). Each toJson call
 * replaces packet with a new object.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class CoordinatePacket implements PacketSource {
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
                // A null summary aborts with an unchecked exception, which the JSONException catch
                // does not stop.
                throw new IllegalArgumentException("roomUUID can not be null");
            }
            packet.put("message", request.getTitle());
            packet.put("packet_id", request.getAuthor());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packet;
    }


    public CoordinatePacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
