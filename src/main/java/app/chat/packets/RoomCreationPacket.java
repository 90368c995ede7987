/*
 * Renders a room creation request that holds only message_type and a title taken from the Record's
 * getSource. toJson throws IllegalArgumentException when that source is null.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreationPacket implements PacketSource {

    JSONObject packet;
    Record request;
    String messageType;


    @Override
    public JSONObject toJson() {

        packet = new JSONObject();
        try {
            // No packet_id is added here, unlike every other packet class in this package.
            packet.put("message_type", messageType);
            if (request.getSource() != null) {
                packet.put("title", request.getSource());
            } else {
                throw new IllegalArgumentException("roomTitle can not be null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packet;
    }

    public RoomCreationPacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
