/*
 * Renders a subscribed rooms request: message_type plus packet_id from the Record's getAuthor.
 * Nothing is checked, so toJson throws no IllegalArgumentException.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedRoomsPacket implements PacketSource {
    JSONObject packet;
    Record request;
    String messageType;


    @Override
    public JSONObject toJson() {
        packet = new JSONObject();
        try {
            packet.put("message_type", messageType);
            // Unlike ReadPacket and ThreadMessagesPacket, this class does not reject a null
            // author.
            packet.put("packet_id", request.getAuthor());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packet;
    }


    public SubscribedRoomsPacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
