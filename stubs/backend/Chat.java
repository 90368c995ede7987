// Part of the backend stand-in: the chat socket: rooms, members, messages and read marks.
package backend;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat socket (GET ws/chat?token=...): one WebSocket per connection, the user known by the
 * token. Packets as the app sends and reads them; every chat_broadcast and read_broadcast goes to every
 * open socket of the room's members, the sender's too.
 */
public class Chat implements Backend.Routes {
    /** Messages per thread_messages page, newest first. */
    public static final int PAGE = 20;
    static final String ROOM_PIC = "media/chat/room.png";
    static final String USER_PIC = "media/chat/user.png";

    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** The open sockets of each user id. */
    final Map<Integer, List<WebSocket>> sockets = new LinkedHashMap<>();
    /** While false the socket host cannot be reached: upgrades are dropped (see disconnect). */
    public volatile boolean reachable = true;
    private int lastMessageId;
    private boolean held;
    private final List<Runnable> waiting = new ArrayList<>();

    public static class Room {
        public final String uuid;
        public final String title;
        public final String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        /** Member user ids, each with whether they are admin. */
        public final Map<Integer, Boolean> members = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();

        Room(String uuid, String title) {
            this.uuid = uuid;
            this.title = title;
        }
    }

    public static class Message {
        public final int id;
        public final Backend.User owner;
        /** "tex" or "coo". */
        public final String type;
        public final String text;
        public final String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.US).format(new Date());
        /** Ids of the members who read it. */
        public final Set<Integer> readBy = new HashSet<>();

        Message(int id, Backend.User owner, String type, String text) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.text = text;
        }
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        if (call.is("GET", ROOM_PIC) || call.is("GET", USER_PIC)) {
            return new MockResponse().setBody(new okio.Buffer().write(Backend.PNG));
        }
        if (!call.is("GET", "ws/chat")) {
            return null;
        }
        if (!reachable) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        Backend.User user = backend.user(call);
        if (user == null) {
            return Backend.json(401, Backend.message("Invalid token"));
        }
        return new MockResponse().withWebSocketUpgrade(new Session(backend, user));
    }

    /** A new room owned by the user, with the other users as members. */
    public String createRoom(Backend.User owner, String title, Backend.User... others) {
        return createRoom(UUID.randomUUID().toString(), owner, title, others);
    }

    /** The same under a uuid already handed out (a trip's chat_room). */
    public synchronized String createRoom(String uuid, Backend.User owner, String title, Backend.User... others) {
        Room room = new Room(uuid, title);
        room.members.put(owner.id(), true);
        for (Backend.User other : others) {
            room.members.put(other.id(), false);
        }
        rooms.put(room.uuid, room);
        return room.uuid;
    }

    /** Adds the user to the room's members (a trip's member to its room). */
    public synchronized void join(String uuid, int userId, boolean admin) {
        rooms.get(uuid).members.put(userId, admin);
    }

    /** Stores a message in the room and sends its chat_broadcast; the packet id may be null. */
    public synchronized Message post(Backend.User owner, String roomUuid, String type, String text, String packetId)
            throws JSONException {
        Room room = rooms.get(roomUuid);
        Message message = new Message(++lastMessageId, owner, type, text);
        room.messages.add(message);
        JSONObject body = new JSONObject().put("owner", owner.id())
                .put("owner_username", owner.profile.getString("username"))
                .put("owner_profile_pic", picture(owner)).put("date", message.date)
                .put("payload_type", type).put("text", text);
        broadcast(room, new JSONObject().put("message_type", "chat_broadcast")
                .put("packet_id", packetId == null ? JSONObject.NULL : packetId)
                .put("message_id", message.id).put("message", body.toString()));
        return message;
    }

    /** Drops every open socket of the user, as a lost connection does. */
    public synchronized void disconnect(Backend.User user) throws ReflectiveOperationException, IOException {
        // a server-side socket has no call to cancel: closing its input closes the TLS connection
        Field streams = RealWebSocket.class.getDeclaredField("streams");
        streams.setAccessible(true);
        for (WebSocket socket : new ArrayList<>(sockets.getOrDefault(user.id(), new ArrayList<>()))) {
            ((RealWebSocket.Streams) streams.get(socket)).source.close();
        }
    }

    /** Keeps the packets that come from now on unanswered, as over a slow network. */
    public synchronized void hold() {
        held = true;
    }

    /** Answers the packets that waited, in the order they came. */
    public synchronized void release() {
        held = false;
        waiting.forEach(Runnable::run);
        waiting.clear();
    }

    /** Closes every open socket, as a server going down does. */
    public synchronized void closeAll() {
        for (List<WebSocket> open : sockets.values()) {
            for (WebSocket socket : open) {
                socket.close(1001, "server restarted");
            }
        }
        sockets.clear();
    }

    private static String picture(Backend.User user) {
        String image = user.profile.optString("profile_image");
        return image.isEmpty() ? Backend.HOST + USER_PIC : image.startsWith("http") ? image : Backend.HOST + image;
    }

    private void broadcast(Room room, JSONObject packet) {
        for (int member : room.members.keySet()) {
            for (WebSocket socket : sockets.getOrDefault(member, new ArrayList<>())) {
                socket.send(packet.toString());
            }
        }
    }

    /** The reply to one packet from the user, or null when the packet is answered by broadcast. */
    JSONObject handle(Backend backend, Backend.User user, JSONObject packet) throws JSONException {
        String type = packet.optString("message_type");
        Object packetId = packet.opt("packet_id");
        int me = user.id();
        switch (type) {
            case "subscribed_rooms": {
                JSONArray list = new JSONArray();
                for (Room room : rooms.values()) {
                    if (room.members.containsKey(me)) {
                        int unread = 0;
                        for (Message message : room.messages) {
                            unread += message.owner.id() != me && !message.readBy.contains(me) ? 1 : 0;
                        }
                        list.put(new JSONObject().put("creation_date", room.created).put("title", room.title)
                                .put("uuid", room.uuid).put("member_count", room.members.size())
                                .put("pic", Backend.HOST + ROOM_PIC).put("unread_count", unread));
                    }
                }
                return new JSONObject().put("message_type", type).put("packet_id", packetId).put("rooms", list);
            }
            case "room_creation_request": {
                String title = packet.optString("title", null);
                if (title == null) {
                    return exception(packetId, "title is required");
                }
                return new JSONObject().put("message_type", "ack").put("message_subtype", "room_creation")
                        .put("room_uuid", createRoom(user, title));
            }
            case "room_membership_request": {
                Room room = rooms.get(packet.optString("room_id"));
                if (room == null || !room.members.containsKey(me)) {
                    return exception(packetId, "room not found");
                }
                int member = packet.optInt("user_id", -1);
                if (backend.users.stream().noneMatch(other -> other.id() == member)) {
                    return exception(packetId, "user not found");
                }
                // the app sends only membership_add (MembershipPacket can build a delete; nothing does)
                if (!"membership_add".equals(packet.optString("message_subtype"))) {
                    return exception(packetId, "unknown message_subtype");
                }
                if (room.members.containsKey(member)) {
                    return exception(packetId, "duplicate key value violates unique constraint"
                            + " \"chat_membership_room_id_user_id_key\"");
                }
                room.members.put(member, packet.optBoolean("is_admin"));
                return new JSONObject().put("message_type", "ack").put("message_subtype", "member_add")
                        .put("packet_id", packetId);
            }
            case "thread_messages": {
                Room room = rooms.get(packet.optString("room_id"));
                if (room == null || !room.members.containsKey(me)) {
                    return exception(packetId, "room not found");
                }
                int page = packet.optInt("page", 1);
                JSONArray results = new JSONArray();
                int count = room.messages.size();
                for (int i = count - 1 - (page - 1) * PAGE; i >= 0 && i >= count - page * PAGE; i--) {
                    Message message = room.messages.get(i);
                    boolean read = message.owner.id() == me
                            ? message.readBy.size() > 0 : message.readBy.contains(me);
                    results.put(new JSONObject().put("id", message.id).put("owner", message.owner.id())
                            .put("owner_username", message.owner.profile.getString("username"))
                            .put("owner_profile_pic", picture(message.owner)).put("date", message.date)
                            .put("payload_type", message.type).put("text", message.text)
                            .put("status", read ? "re" : "se"));
                }
                return new JSONObject().put("message_type", "thread_messages_response").put("packet_id", packetId)
                        .put("payload", new JSONObject().put("count", count)
                                .put("next", page * PAGE < count ? page + 1 : JSONObject.NULL).put("results", results));
            }
            case "chat_request":
            case "coordinate_request": {
                Room room = rooms.get(packet.optString("room"));
                String text = packet.optString("message");
                if (room == null || !room.members.containsKey(me)) {
                    return exception(packetId, "room not found");
                }
                if (text.trim().isEmpty()) {
                    return exception(packetId, "message can not be empty");
                }
                if (type.equals("coordinate_request") && !text.matches("-?[0-9.]+,-?[0-9.]+,(LIVE|CURRENT)")) {
                    return exception(packetId, "message must be lat,lng,LIVE|CURRENT");
                }
                post(user, room.uuid, type.equals("chat_request") ? "tex" : "coo", text, packet.optString("packet_id", null));
                return null;
            }
            case "read_request": {
                int id = packet.optInt("message_id", -1);
                for (Room room : rooms.values()) {
                    for (Message message : room.messages) {
                        if (message.id == id && room.members.containsKey(me)) {
                            if (message.owner.id() != me && message.readBy.add(me)) {
                                broadcast(room, new JSONObject().put("message_type", "read_broadcast")
                                        .put("message_id", id).put("user_id", me).put("packet_id", packetId));
                            }
                            return null;
                        }
                    }
                }
                return exception(packetId, "message not found");
            }
            default:
                return exception(packetId, "unknown message_type: " + type);
        }
    }

    private static JSONObject exception(Object packetId, String description) throws JSONException {
        return new JSONObject().put("message_type", "exception").put("packet_id", packetId).put("description", description);
    }

    /** One user's socket. */
    private class Session extends WebSocketListener {
        final Backend backend;
        final Backend.User user;

        Session(Backend backend, Backend.User user) {
            this.backend = backend;
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (Chat.this) {
                sockets.computeIfAbsent(user.id(), id -> new ArrayList<>()).add(socket);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            synchronized (Chat.this) {
                if (held) {
                    waiting.add(() -> onMessage(socket, text));
                    return;
                }
                JSONObject reply;
                try {
                    reply = handle(backend, user, new JSONObject(text));
                } catch (JSONException e) {
                    reply = new JSONObject(Map.of("message_type", "exception", "description", "bad packet: " + e.getMessage()));
                }
                if (reply != null) {
                    socket.send(reply.toString());
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            gone(socket);
        }

        private void gone(WebSocket socket) {
            synchronized (Chat.this) {
                sockets.getOrDefault(user.id(), new ArrayList<>()).remove(socket);
            }
        }
    }
}
