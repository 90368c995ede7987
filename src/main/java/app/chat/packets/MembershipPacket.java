/*
 * Builds a room membership change packet from a Record and reads its flags as the kind of change:
 * isLocked means add, isDeleted means delete. It requires a user id from getRevision and a room id
 * from getSummary, and copies isArchived and isPublished as is_admin and is_owner. A failed
 * requirement throws IllegalArgumentException, which passes through the JSONException catch to the
 * caller.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipPacket implements PacketSource {

    JSONObject packet;
    Record request;
    String messageType;
    String addSubtype = "membership_add";
    String deleteSubtype = "membership_delete";
    String subtype;

    @Override
    public JSONObject toJson() {

        packet = new JSONObject();
        try {
            packet.put("message_type", messageType);
            // Exactly one of the two flags must be set. Locked alone gives "membership_add" and
            // deleted alone gives "membership_delete". Both or neither throw.
            if ((request.isLocked() || request.isDeleted()) && !(request.isLocked() && request.isDeleted())) {
                if (request.isLocked()) {
                    subtype = addSubtype;
                }
                if (request.isDeleted()) {
                    subtype = deleteSubtype;
                }
                packet.put("message_subtype", subtype);
            } else {
                throw new IllegalArgumentException("messageSubtype can not have both add and delete value");

            }
            // -1 marks an unset user id; any other value, including 0, is sent.
            if (request.getRevision() != -1) {
                packet.put("user_id", request.getRevision());
            } else {
                throw new IllegalArgumentException("userID must be set");
            }
            if (request.getSummary() != null) {
                packet.put("room_id", request.getSummary());
            } else {
                throw new IllegalArgumentException("roomID can not be null");
            }
            packet.put("is_admin", request.isArchived());
            packet.put("is_owner", request.isPublished());

            packet.put("packet_id", request.getAuthor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packet;
    }

    public MembershipPacket(String messageType, Record request) {
        this.messageType = messageType;
        this.request = request;
    }
}
