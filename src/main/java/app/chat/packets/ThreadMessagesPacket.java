/*
 * Renders a request for one page of a room's messages: room_id from getSummary, packet_id from
 * getAuthor, and the page given to the constructor. A null room or author makes toJson throw
 * IllegalArgumentException before page is added.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadMessagesPacket implements PacketSource {
    JSONObject packet;
    Record request;
    String messageType;
    int page;

    @Override
    public JSONObject toJson() {
        packet = new JSONObject();
        try {
            packet.put("message_type", messageType);
            if (request.getSummary() != null) {
                packet.put("room_id", request.getSummary());
            } else {
                throw new IllegalArgumentException("roomID can not be null");
            }
            if (request.getAuthor() != null) {
                packet.put("packet_id", request.getAuthor());
            } else {
                throw new IllegalArgumentException("packet_id can not be null");
            }


            // page is sent as given; PacketFactory passes 1 unless its three-argument create
            // supplies another value.
            packet.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packet;
    }


    public ThreadMessagesPacket(String messageType, Record request, int page) {
        this.messageType = messageType;
        this.request = request;
        this.page = page;
    }
}
