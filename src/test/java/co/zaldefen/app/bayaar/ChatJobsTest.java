/*
 * Drives the chat screens under Robolectric against the in-process backend, and checks both what
 * the screens show and what the backend's chat rooms hold. Each test seeds users, rooms and
 * messages on program.backend before any screen opens. Each test then opens screens through
 * opening, which holds the chat socket's answers until the screen is up. A second user's socket,
 * opened by connect and kept in friendSocket, records every packet pushed to that user and sends
 * reads, messages and locations back, so connect must run before friendSocket is used. status and
 * locationRows inspect only the rows a thread's RecyclerView currently has laid out.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.model.Profile;
import backend.Backend;
import backend.Chat;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import co.zaldefen.app.bayaar.activities.ActivityChat;
import co.zaldefen.app.bayaar.activities.ActivityClient;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.services.NetworkSchedulerService;
import co.zaldefen.app.bayaar.utilities.App;

/**
 * The chat jobs over the stand-in's chat socket: the room list, a new room with a friend and more
 * members; chatting in a room and in a trip's room with a second user; the offline queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Runs before every test, because screens that create the app's folders do so only once
     * storage may be used.
     */
    @Before
    public void allowStorage() {
        Program.allowStorage();
    }

    /**
     * Checks the room list, a new room made with one friend from the picker, adding members to it,
     * and a second new room made with two friends at once.
     */
    @Test
    public void roomsAreListedCreatedWithAFriendAndGetMembers() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        // Two extra users: friend is picked for the first new room, and other is added to that
        // room later and becomes the third member of the last room.
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        Backend.User other = program.backend.addUser("+989120000002", "secret", true);
        // The friend creates the room with the signed-in user as a member and posts once, so from
        // the signed-in side the room has one unread message, shown as the count 1.
        String old = program.backend.chat.createRoom(friend, "Old room", me);
        program.backend.chat.post(friend, old, "tex", "hello", null);

        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        // The chat list is opened through opening, so the room list request is answered only after
        // the screen listens.
        ActivityChat chat = opening(program, () -> main.findViewById(R.id.layoutMenuMyMessage).performClick(), ActivityChat.class);
        RecyclerView rooms = chat.findViewById(R.id.rcvChatRooms);
        program.until(() -> Program.texts(rooms).contains("Old room"));
        assertTrue(Program.texts(rooms).contains("1")); // its unread message

        // The new-chat button starts the friend picker, which pickFriends answers with only the
        // friend.
        chat.findViewById(R.id.fabNewChat).performClick();
        pickFriends(chat, friend);
        String title = friend.profile.getString("username");
        program.until(() -> Program.texts(rooms).contains(title));
        // The new room is looked up on the backend by title, which here must equal the friend's
        // username.
        Chat.Room room = program.backend.chat.rooms.values().stream().filter(r -> r.title.equals(title)).findFirst().get();
        // Only the two users are members, so the picker added no one else.
        assertEquals(Set.of(me.id(), friend.id()), room.members.keySet());

        ActivityClient client = opening(program, () -> program.row(rooms, 0).performClick(), ActivityClient.class);
        // The picker is answered with other first and friend second; only other is new to the
        // room.
        client.findViewById(R.id.imgAddUserToChat).performClick();
        // the friend is already in the room: the app says so and the room stays as it was
        pickFriends(client, other, friend);
        // The success toast is the memberAddToChat text followed directly by the added member's
        // username, so the expected text is built by concatenation.
        program.until(() -> ShadowToast.showedToast(client.getString(R.string.memberAddToChat)
                + other.profile.optString("username")));
        program.until(() -> ShadowToast.showedToast(client.getString(R.string.failedToAddMemeberToChatDuplicate)));
        // The room gained exactly one member: the duplicate changed nothing.
        assertEquals(Set.of(me.id(), friend.id(), other.id()), room.members.keySet());

        // a room with two friends is listed once, and not under the last room's title
        int listed = rooms.getAdapter().getItemCount();
        // listed was taken before this room is made, so the list must grow by exactly one.
        chat.findViewById(R.id.fabNewChat).performClick();
        pickFriends(chat, friend, other);
        // Reads the third room in the iteration order of the backend's rooms, and waits until it
        // has all three members before comparing the list.
        program.until(() -> program.backend.chat.rooms.size() == 3
                && new ArrayList<>(program.backend.chat.rooms.values()).get(2).members.size() == 3);
        assertEquals(listed + 1, rooms.getAdapter().getItemCount());
        // A differing title shows the new room did not take the title of the room made with a
        // single friend.
        assertNotEquals(title, new ArrayList<>(program.backend.chat.rooms.values()).get(2).title);
    }

    /**
     * Checks paging of a long thread, the empty-send guard, sending, read receipts both ways, and
     * an incoming text and live location while the thread is open.
     */
    @Test
    public void chatInARoomPagesTheThreadSendsReadsAndMarksRead() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        Chat.Room room = program.backend.chat.rooms.get(program.backend.chat.createRoom(me, "Weekend", friend));
        program.backend.chat.post(friend, room.uuid, "tex", "m1", null);
        program.backend.chat.post(friend, room.uuid, "coo", "35.7,51.4,LIVE", null);
        // i runs from 2 to PAGE + 5, adding PAGE + 4 texts; with m1 and the location the room
        // holds PAGE + 6 messages, for example 26 if PAGE were 20, more than one page.
        for (int i = 2; i <= Chat.PAGE + 5; i++) {
            program.backend.chat.post(friend, room.uuid, "tex", "m" + i, null);
        }
        // Connects before the screens open so friendSees collects the broadcast of the message
        // sent below; this also sets friendSocket for the sends further down.
        List<String> friendSees = connect(program, friend);

        // Opens the chat list straight from an Intent rather than from the main screen.
        ActivityChat chat = opening(program, () -> program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class)), ActivityChat.class);
        RecyclerView rooms = chat.findViewById(R.id.rcvChatRooms);
        program.until(() -> Program.texts(rooms).contains("Weekend"));
        ActivityClient client = opening(program, () -> program.row(rooms, 0).performClick(), ActivityClient.class);
        RecyclerView thread = client.findViewById(R.id.rcvChats);
        // the newest page comes first; with its top in sight the older page follows
        program.until(() -> thread.getAdapter().getItemCount() == Chat.PAGE + 6);
        thread.scrollToPosition(0);
        program.until(() -> Program.texts(thread).contains("m1") && locationRows(thread, R.id.txtShareLocationStates) == 1);
        // Every seeded message must end up with the signed-in user in readBy, so opening the
        // thread marked all of it read.
        program.until(() -> room.messages.stream().allMatch(m -> m.readBy.contains(me.id())));

        // an empty message is not sent
        client.findViewById(R.id.imgSendChat).performClick();
        // The row count is unchanged, so the empty send added nothing.
        assertEquals(Chat.PAGE + 6, thread.getAdapter().getItemCount());
        Program.type(client, R.id.edtChat, "salam");
        client.findViewById(R.id.imgSendChat).performClick();
        // The friend's socket must receive a chat_broadcast packet carrying the text.
        program.until(() -> friendSees.stream().anyMatch(p -> p.contains("chat_broadcast") && p.contains("salam")));
        // The backend now has one more message, the new one last.
        assertEquals(Chat.PAGE + 7, room.messages.size());
        // ic_done is the tick once the server has the message; after the friend's read it must
        // become ic_done_all.
        program.until(() -> status(thread, "salam") == R.drawable.ic_done);

        // The last stored message is the one just sent; its id goes into the friend's
        // read_request.
        Chat.Message mine = room.messages.get(room.messages.size() - 1);
        // the friend reads it and answers
        friendSocket.send("{\"message_type\":\"read_request\",\"message_id\":" + mine.id + ",\"packet_id\":\"r1\"}");
        program.until(() -> status(thread, "salam") == R.drawable.ic_done_all);
        // A chat_request from the friend must appear in the thread and, while the thread is open,
        // be marked read by the signed-in user.
        friendSocket.send("{\"message_type\":\"chat_request\",\"room\":\"" + room.uuid
                + "\",\"message\":\"khoobi?\",\"packet_id\":\"c1\"}");
        program.until(() -> Program.texts(thread).contains("khoobi?"));
        program.until(() -> room.messages.get(room.messages.size() - 1).readBy.contains(me.id()));
        // A second live location from the same friend: the wait below still expects exactly one
        // row with its live line visible, and the earlier text still shown.
        friendSocket.send("{\"message_type\":\"coordinate_request\",\"room\":\"" + room.uuid
                + "\",\"message\":\"35.71,51.41,LIVE\",\"packet_id\":\"c2\"}");
        program.until(() -> locationRows(thread, R.id.txtShareLocationStates) == 1 && Program.texts(thread).contains("khoobi?"));
    }

    /**
     * Checks a trip's own chat room inside the trip map screen's chat tab: seeded posts, sending,
     * an incoming location, and sharing a location from the trip screen.
     */
    @Test
    public void tripRoomShowsLocationsAndCarriesMessagesBothWays() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        JSONObject trip = program.backend.trips.create(program.backend, me, Map.of("name", "Shiraz"));
        program.backend.trips.addMember(program.backend, trip, friend.id(), false);
        // The trip JSON carries its room's uuid under chat_room, and the backend keys the room by
        // that uuid.
        String uuid = trip.getJSONObject("chat_room").getString("uuid");
        Chat.Room room = program.backend.chat.rooms.get(uuid);
        program.backend.chat.post(friend, uuid, "coo", "29.61,52.53,LIVE", null);
        program.backend.chat.post(friend, uuid, "tex", "where are you?", null);
        List<String> friendSees = connect(program, friend);

        // The map screen receives the trip id, state, name, room uuid and owner flag as extras.
        ActivityMap map = (ActivityMap) program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .putExtra("TRIP_ID", trip.getInt("id")).putExtra("TRIP_STATE", 1).putExtra("TRIP_NAME", "Shiraz")
                .putExtra("ROOM_ID", uuid).putExtra("IS_OWNER", true));
        map.findViewById(R.id.txtTabChat).performClick();
        RecyclerView thread = map.findViewById(R.id.rcvChats);
        // Both seeded posts must show: the text and the friend's live location.
        program.until(() -> Program.texts(thread).contains("where are you?") && locationRows(thread, R.id.txtShareLocationStates) == 1);

        Program.type(map, R.id.edtChat, "at the gate");
        map.findViewById(R.id.imgSendChat).performClick();
        program.until(() -> friendSees.stream().anyMatch(p -> p.contains("at the gate")));
        friendSocket.send("{\"message_type\":\"coordinate_request\",\"room\":\"" + uuid
                + "\",\"message\":\"29.62,52.54,LIVE\",\"packet_id\":\"c1\"}");
        // Two rows must now show the live line: the seeded location and the one the friend just
        // sent.
        program.until(() -> locationRows(thread, R.id.txtShareLocationStates) == 2);

        // the user shares a location from the trip screen: it goes to the room as a location
        map.findViewById(R.id.txtShareLocation).performClick();
        // The share button starts a screen for choosing a location; the test answers it with a
        // CURRENT location string under result.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(map).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("result", "29.6,52.5,CURRENT"));
        // Five messages: the two seeded, the sent text, the friend's second location and the
        // shared one.
        program.until(() -> room.messages.size() == 5);
        // the thread shows it at once as the user's own (no other member's picture), after the friend's location
        program.until(() -> locationRows(thread, R.id.mapImageView) - locationRows(thread, R.id.imgChatUserReceiver) == 1);
        // Index 4 is the last stored message, the shared location.
        Chat.Message shared = room.messages.get(4);
        assertEquals(List.of(me.id(), "coo", "29.6,52.5,CURRENT"), List.of(shared.owner.id(), shared.type, shared.text));
    }

    /**
     * Drops the socket, sends while offline, then signals that the network is back through the
     * registered ConnectivityManager callbacks.
     */
    @Test
    public void messageSentWithoutConnectionWaitsAndGoesOutWhenItComesBack() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        Chat.Room room = program.backend.chat.rooms.get(program.backend.chat.createRoom(me, "Weekend", friend));
        List<String> friendSees = connect(program, friend);
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        // the main screen runs the connectivity watcher while it is open
        Intent watcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkSchedulerService.class.getName(), watcher.getComponent().getClassName());
        Robolectric.buildService(NetworkSchedulerService.class, watcher).create();
        RecyclerView rooms = opening(program, () -> main.findViewById(R.id.layoutMenuMyMessage).performClick(),
                ActivityChat.class).findViewById(R.id.rcvChatRooms);
        program.until(() -> Program.texts(rooms).contains("Weekend"));
        ActivityClient client = opening(program, () -> program.row(rooms, 0).performClick(), ActivityClient.class);
        RecyclerView thread = client.findViewById(R.id.rcvChats);

        // With reachable false every reconnect fails, and disconnect drops the signed-in user's
        // socket so App.socketConnected turns false.
        program.backend.chat.reachable = false;
        program.backend.chat.disconnect(me);
        long lost = System.currentTimeMillis();
        program.until(() -> !App.socketConnected);
        Program.type(client, R.id.edtChat, "on my way");
        client.findViewById(R.id.imgSendChat).performClick();
        // ic_pending marks a message held in the queue.
        program.until(() -> status(thread, "on my way") == R.drawable.ic_pending);
        // Waits until more than 10 000 ms have passed since the drop; the room is still empty, so
        // nothing went out while unreachable.
        program.until(() -> System.currentTimeMillis() > lost + 10000);
        assertTrue(room.messages.isEmpty());

        // the network is back: the socket comes back (20 s after it failed) and the queue goes out
        program.backend.chat.reachable = true;
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Every registered network callback gets onAvailable with the active network, as the
        // system does when the network returns.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        program.until(() -> friendSees.stream().anyMatch(p -> p.contains("on my way")));
        program.until(() -> status(thread, "on my way") == R.drawable.ic_done);
        // Exactly one stored message, so the queued one went out once.
        assertEquals(List.of("on my way"), room.messages.stream().map(m -> m.text).collect(Collectors.toList()));
    }

    /**
     * Does what opens the screen and waits for it, the chat socket answering only once it is open:
     * the chat screens send their first packet in onCreate but listen from onResume, a gap that a
     * real network's round trip covers and the local stand-in does not.
     */
    private static <T extends Activity> T opening(Program program, Runnable action, Class<T> screen) {
        // Answers held here are released only after until has found the screen, so they arrive
        // once the screen listens.
        program.backend.chat.hold();
        action.run();
        T opened = program.until(screen);
        program.backend.chat.release();
        return opened;
    }

    /** Answers the friend picker the screen opened with the friends chosen there. */
    private static void pickFriends(Activity screen, Backend.User... friends) {
        // getNextStartedActivity takes the last started intent, which must be the friend picker.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityFriends.class.getName(), picker.getComponent().getClassName());
        List<Profile> chosen = new ArrayList<>();
        for (Backend.User friend : friends) {
            // The user id goes into rank and the username into lastName; the list goes back as
            // Gson JSON under result.
            Profile profile = new Profile();
            profile.setRank(friend.id());
            profile.setLastName(friend.profile.optString("username"));
            chosen.add(profile);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result", new Gson().toJson(chosen)));
    }

    /** The chat socket of the second user, on another device. */
    private WebSocket friendSocket;

    /** Opens the second user's chat socket; returns what it receives. */
    private List<String> connect(Program program, Backend.User user) {
        // OkHttp calls onMessage on its own thread while the test reads the list, so a
        // copy-on-write list keeps reads and adds apart.
        List<String> received = new CopyOnWriteArrayList<>();
        Request request = new Request.Builder()
                .url("wss://api.tripplanner.example/ws/chat?token=" + program.backend.login(user)).build();
        // The socket is kept in the field so the tests can send the friend's packets through it.
        friendSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                received.add(text);
            }
        });
        return received;
    }

    /** The status icon of the user's own message with the text, or 0 while it is not shown. */
    private static int status(RecyclerView thread, String text) {
        // Only laid-out children are searched, so a message scrolled out of view gives 0.
        for (int i = 0; i < thread.getChildCount(); i++) {
            View row = thread.getChildAt(i);
            TextView message = row.findViewById(R.id.txtChatMessageSender);
            // A row counts only if its sender text view exists, is visible and its text equals
            // text; contentEquals compares the CharSequence directly.
            if (message != null && message.getVisibility() == View.VISIBLE && text.contentEquals(message.getText())) {
                // The shadow gives back the drawable's resource id, such as ic_done or ic_pending.
                return shadowOf(((ImageView) row.findViewById(R.id.imgChatStatus)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** The location rows the thread shows with their view of the id shown (the map: all; the "sharing live" line: live ones). */
    static int locationRows(RecyclerView thread, int shown) {
        int rows = 0;
        for (int i = 0; i < thread.getChildCount(); i++) {
            View row = thread.getChildAt(i);
            // A row counts if it has a mapImageView and its view shown is visible; passing
            // mapImageView itself counts every location row with a visible map.
            rows += row.findViewById(R.id.mapImageView) != null && row.findViewById(shown).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return rows;
    }
}
