/*
 * Lists the user's chat rooms and creates new ones over a WebSocket. onCreate binds the views,
 * calls createTable on a ChatMessenger, takes the socket from WebSocketProvider and sends a
 * "subscribed_rooms" packet. messageReceiver handles broadcasts with action "message" only between
 * onResume and onPause, and parses their "success" extra as JSON. Users picked in ActivityFriends
 * under request code 1000 lead to a "room_creation_request". The "room_creation" ack then adds the
 * room and sends one "room_membership_request" per picked user. Tapping a room opens
 * ActivityClient with that room as JSON.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ChatRoomAdapter;
import app.model.Passenger;
import app.model.Profile;
import app.model.Record;
import app.chat.listeners.PacketSource;
import app.chat.packets.PacketFactory;
import app.chat.ChatMessenger;
import app.chat.WebSocketProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChat extends AppCompatActivity implements View.OnClickListener, ChatRoomAdapter.OnChatRoomClickListener {

    /**
     * Shared with roomsAdapter, which shows the same list. Each Passenger holds one room: first
     * name is the title, last name the room uuid, email the picture, age the unread count, and
     * noteName and noteAge get the creation date and member count.
     */
    ArrayList<Passenger> rooms = new ArrayList<>();
    /**
     * Filled from the ActivityFriends result and read later when the creation ack arrives, so it
     * must keep the same users until then.
     */
    ArrayList<Profile> selectedUsers = new ArrayList<>();
    RecyclerView chatRoomsList;
    ImageView backButton;
    FloatingActionButton newChatButton;
    TextView noDataText;

    ChatRoomAdapter roomsAdapter;
    WebSocket chatSocket;
    ShimmerFrameLayout loadingContainer;

    /**
     * Set in onActivityResult before the creation request goes out and read again by the ack
     * handler, which pairs it with the returned uuid.
     */
    String roomTitle = "";

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("success")) {

                String result = intent.getStringExtra("success");

                if (result != null) {

                    try {

                        JSONObject mainObject = new JSONObject(result);
                        // A missing "message_type" (or any missing key below) throws
                        // JSONException, which ends handling of this broadcast at the catch.
                        String messageType = mainObject.getString("message_type");

                        // Any type other than "ack" is treated as a room list; an ack with another
                        // subtype changes nothing.
                        if (messageType.equals("ack")) {

                            String messageSubtype = mainObject.getString("message_subtype");

                            if (messageSubtype.equals("room_creation")) {

                                // Inserts one entry at index 0 with the new room uuid and the
                                // current roomTitle, then sends a membership request per selected user.
                                Passenger room = new Passenger();
                                room.setLastName(mainObject.getString("room_uuid"));
                                room.setFirstName(roomTitle);

                                // Put at the top so the newest room is shown first, next to the
                                // reversed list.
                                rooms.add(0, room);
                                roomsAdapter.notifyDataSetChanged();

                                for (Profile user :
                                        selectedUsers) {

                                    requestRoomMembership(mainObject.getString("room_uuid"), user);

                                }

                            }

                        } else {

                            // The loading placeholder is hidden on any non-ack reply, before the
                            // "rooms" array is even read.
                            loadingContainer.stopShimmer();
                            loadingContainer.setVisibility(View.GONE);

                            JSONArray dataArray = mainObject.getJSONArray("rooms");

                            // An empty array shows the no-data text; any rooms hide it again.
                            if (dataArray.length() == 0) {

                                noDataText.setVisibility(View.VISIBLE);

                            } else {

                                noDataText.setVisibility(View.GONE);

                            }

                            // Entries are appended to whatever rooms already holds; the list is
                            // not cleared first.
                            for (int index = 0; index < dataArray.length(); index++) {

                                JSONObject dataItem = dataArray.getJSONObject(index);


                                Passenger chatRoom = new Passenger();
                                chatRoom.noteName(dataItem.getString("creation_date")); //Creation date
                                chatRoom.setFirstName(dataItem.getString("title"));
                                chatRoom.setLastName(dataItem.getString("uuid")); // UUID
                                chatRoom.noteAge(dataItem.getInt("member_count"));
                                chatRoom.setEmail(dataItem.getString("pic"));
                                chatRoom.setAge(dataItem.getInt("unread_count"));

                                rooms.add(chatRoom);

                            }

                            // Reverses the whole list, including earlier entries. For example,
                            // server order A, B, C is shown as C, B, A.
                            Collections.reverse(rooms);
                            roomsAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {

                        // Rooms added before the failing item stay in the list, but the adapter is
                        // not notified for them here.
                        e.printStackTrace();


                    }

                }

            }

        }
    };

    /**
     * The author value is the user id followed by the current time in milliseconds, e.g. id 42 at
     * time 1000 gives "421000". chatSocket must be set before this runs.
     */
    private void fetchSubscribedRooms() {

        PacketFactory factory = new PacketFactory();
        Record record = new Record();
        record.setAuthor(String.valueOf(App.getUserId()) + System.currentTimeMillis());

        PacketSource source = factory.create("subscribed_rooms", record);
        String serialized = source.toJson().toString();

        chatSocket.send(serialized);


    }

    /**
     * Must run before any broadcast is handled, because the receiver uses roomsAdapter, noDataText
     * and loadingContainer.
     */
    private void bindViews() {

        chatRoomsList = findViewById(R.id.rcvChatRooms);
        backButton = findViewById(R.id.imgBack);
        newChatButton = findViewById(R.id.fabNewChat);
        noDataText = findViewById(R.id.txtNoData);

        backButton.setOnClickListener(this);
        newChatButton.setOnClickListener(this);

        chatRoomsList.setLayoutManager(new LinearLayoutManager(this));

        roomsAdapter = new ChatRoomAdapter(this, rooms);
        roomsAdapter.setOnChatRoomClickListener(this);

        chatRoomsList.setAdapter(roomsAdapter);

        loadingContainer = findViewById(R.id.shimmer_loading_container);

        // The shimmer highlight alpha is 0.7; it starts at once and runs until the first room list
        // reply.
        loadingContainer.setShimmer(((com.facebook.shimmer.Shimmer.AlphaHighlightBuilder) ((com.facebook.shimmer.Shimmer.AlphaHighlightBuilder) new com.facebook.shimmer.Shimmer.AlphaHighlightBuilder()
                .setDirection(2))
                .setHighlightAlpha(0.7F))
                .build());

        loadingContainer.startShimmer();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or any other request code does nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1000) {

                String payload = data.getStringExtra("result");
                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<Profile>>() {
                }.getType();
                selectedUsers.clear();
                // Replaces the list object with the one Gson builds from the "result" extra, a
                // JSON array of Profile.
                selectedUsers = gson.fromJson(payload, listType);

                // The title is taken only when exactly one user is picked. Otherwise the title is
                // empty.
                roomTitle = "";
                if (selectedUsers.size() == 1) {

                    roomTitle = selectedUsers.get(0).getLastName();

                }

                // No room is shown yet; it is added only when the server's ack arrives.
                requestRoomCreation(roomTitle);

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        int clickedID = v.getId();

        switch (clickedID) {

            case R.id.fabNewChat:

                Intent intent = new Intent(ActivityChat.this, ActivityFriends.class);
                // Passes an empty SELECTED_USER value to the friends screen.
                intent.putExtra("SELECTED_USER", "");
                startActivityForResult(intent, 1000);
                break;

            case R.id.imgBack:

                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        bindViews();

        ChatMessenger messenger = new ChatMessenger(this);
        messenger.createTable();

        chatSocket = WebSocketProvider.getSocket(this);

        // Sent before onResume registers the receiver.
        fetchSubscribedRooms();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Broadcasts that arrive while paused are not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("message"));
        // Fetched again on each resume, so later sends use whatever socket the provider returns
        // now.
        chatSocket = WebSocketProvider.getSocket(this);

    }

    /**
     * Summary holds the room id and revision holds the user's rank; the author value is built the
     * same way as in fetchSubscribedRooms.
     */
    private void requestRoomMembership(String roomID, Profile user) {

        PacketFactory factory = new PacketFactory();

        Record record = new Record();
        record.setAuthor(String.valueOf(App.getUserId()) + System.currentTimeMillis());
        record.setSummary(roomID);
        record.setRevision(user.getRank());
        record.setLocked(true);

        PacketSource source = factory.create("room_membership_request", record);
        String serialized = source.toJson().toString();

        chatSocket.send(serialized);

    }

    /**
     * Only the title is set as the source. It is empty unless exactly one user was picked.
     */
    private void requestRoomCreation(String roomTitle) {

        PacketFactory factory = new PacketFactory();

        Record record = new Record();

        record.setSource(roomTitle);

        PacketSource source = factory.create("room_creation_request", record);
        String serialized = source.toJson().toString();

        chatSocket.send(serialized);

    }

    @Override
    public void onChatRoomClick(View v, int position) {

        Intent chatIntent = new Intent(this, ActivityClient.class);
        Gson gson = new Gson();

        // position indexes the same rooms list the adapter shows, and the whole Passenger is sent
        // as Gson JSON under "data".
        chatIntent.putExtra("data", gson.toJson(rooms.get(position)));

        startActivity(chatIntent);

    }

}
