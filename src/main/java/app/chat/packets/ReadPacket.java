/*
 * Renders a read request as JSON: message_type, message_id from the Record's getTimestamp, and
 * packet_id from getAuthor. If either value is missing, toJson throws IllegalArgumentException,
 * which the JSONException catch lets through.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadPacket implements PacketSource {
    JSONObject packet;
    Record request;
    String messageType;


    @Override
    public JSONObject toJson() {
        packet = new JSONObject();
        try {
            packet.put("message_type", messageType);
            // -1 is the unset marker; 0 or any other number is accepted as the message id.
            if (request.getTimestamp() != -1) {
                packet.put("message_id", request.getTimestamp());
            } else {
                throw new IllegalArgumentException("message_id can not be null");
            }
            if (request.getAuthor() != null) {
                packet.put("packet_id", request.getAuthor());
            } else {
                throw new IllegalArgumentException("packet_id can not be null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packet;
    }


    public ReadPacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
