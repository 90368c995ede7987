/*
 * Maps a packet name to the PacketSource class that renders it and passes the name on as that
 * packet's message_type. For example, create("read_request", r).toJson() carries message_type
 * "read_request". A null or unrecognised name gives null rather than an exception, and matching is
 * exact and case-sensitive.
 */
package app.chat.packets;

import app.chat.listeners.PacketSource;
import app.model.Record;

public class PacketFactory {

    public PacketSource create(String packetName, Record request) {
        if (packetName == null) {
            return null;
        }

        if (packetName.equals("chat_request")) {
            return new ChatRequestPacket(packetName, request);
        } else if (packetName.equals("room_creation_request")) {
            return new RoomCreationPacket(packetName, request);
        } else if (packetName.equals("room_membership_request")) {
            return new MembershipPacket(packetName, request);
        } else if (packetName.equals("read_request")) {
            return new ReadPacket(packetName, request);
        } else if (packetName.equals("subscribed_rooms")) {
            return new SubscribedRoomsPacket(packetName, request);
        } else if (packetName.equals("coordinate_request")) {
            return new CoordinatePacket(packetName, request);
        } else if (packetName.equals("thread_messages")) {
            // The two-argument form always asks for page 1; the three-argument overload is the way
            // to request later pages.
            return new ThreadMessagesPacket(packetName, request, 1);
        }

        return null;
    }

    public PacketSource create(String packetName, Record request, int pageNumber) {
        // This overload builds only "thread_messages"; any other name, even one the overload above
        // accepts, returns null.
        if (packetName == null) {
            return null;
        }

        if (packetName.equals("thread_messages")) {
            return new ThreadMessagesPacket(packetName, request, pageNumber);
        }

        return null;
    }
}
