/*
 * Runs one chat room over a WebSocket: the room is read from the launching intent's "data" JSON,
 * history is requested page by page, and messages are shown in a RecyclerView backed by a shared
 * list of Leg (text) and Fare (location) items. Socket traffic reaches the activity as local
 * broadcasts with action "message", which handleComingMessage routes by message_type. Every chat,
 * read and membership packet sent is recorded in pendingPackets, so later broadcasts and acks can
 * mark a message sent or read, or report a member added. Scrolling to the top prepends older
 * pages, while each resume starts a resync that inserts newer pages at insertIndex until it meets
 * a known message or an empty page.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ChatMessageAdapter;
import app.chat.ChatMessenger;
import app.chat.WebSocketProvider;
import app.chat.listeners.PacketSource;
import app.model.Fare;
import app.model.Leg;
import app.model.Mode;
import app.model.Passenger;
import app.model.Profile;
import app.model.Record;
import app.model.Request;
import app.chat.packets.PacketFactory;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.WebSocket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityClient extends AppCompatActivity implements View.OnClickListener, ChatMessageAdapter.OnChatClickListener {
    /**
     * Built on the thread that creates the activity; it delays hiding the attachment panel and
     * posts adapter notifications after list changes.
     */
    Handler handler = new Handler();
    ViewGroup attachmentLayout;
    /**
     * Kept as one instance so that reopening the panel can cancel a hide still pending from the
     * previous close.
     */
    private final Runnable hideAttachment = () -> attachmentLayout.setVisibility(View.GONE);
    EditText chatInput;
    ImageView attachButton, sendImage;
    RecyclerView chatList;
    ImageView backImage;
    TextView pageTitle, dateText;
    ImageView addUserImage;
    TextView attachLocationText, attachPhotoText, attachVideoText;
    FloatingActionButton fabGoEnd;
    boolean attachmentOpen = false;
    Passenger pageInfo;
    LinearLayoutManager layoutManager;
    private ChatMessageAdapter chatAdapter;

    /**
     * Shared with chatAdapter, so every insert or change here is followed by a matching notify
     * call; Legs keep the server message id in their duration and the local packet id in their
     * origin.
     */
    private List<Object> messages = new ArrayList<>();
    String roomId;
    WebSocket socketClient;
    private BroadcastReceiver messageReceiver;
    /**
     * Each Request's title holds the id of a sent packet; its priority holds a server message id
     * (set when sending a read request, or once a chat broadcast confirms the packet), which is
     * what read_broadcast matches on.
     */
    ArrayList<Request> pendingPackets = new ArrayList<>();
    /**
     * Cleared when scrolling to the top requests a page and set again by any
     * thread_messages_response, so only one history request is outstanding from scrolling at a
     * time.
     */
    boolean canLoadMore = true;
    /**
     * Insert position for resync results; it stays fixed while syncing and is reset to the list
     * size after each non-resync page and when a resync ends.
     */
    int insertIndex = 0;
    /**
     * threadPage grows by one on every thread_messages_response outside a resync. syncPage starts
     * again at 1 after each finished resync.
     */
    int threadPage = 1;
    /**
     * Advances while every result of a resync page is new, e.g. two all-new pages take it to 3,
     * and the next page with a known message resets it to 1.
     */
    int syncPage = 1;
    /**
     * Replaced by the profiles returned from the friend picker; one membership request is sent per
     * entry.
     */
    ArrayList<Profile> selectedUsers = new ArrayList<>();
    ArrayList<Leg> loadedMessages = new ArrayList<>();
    /**
     * True between onResume starting a resync and the page that ends it or an exception packet;
     * while set, history inserts go to insertIndex and threadPage does not advance.
     */
    boolean syncing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        App.currentActivity = this;
        // Only intents carrying a "success" string extra are forwarded; that string is the raw
        // JSON packet.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent notice) {
                if (notice.hasExtra("success")) {
                    String payload = notice.getStringExtra("success");
                    if (payload != null)
                        handleComingMessage(payload);
                }
            }
        };
        Intent i = getIntent();
        String rawData = i.getStringExtra("data");
        Gson gson = new Gson();
        pageInfo = gson.fromJson(rawData, Passenger.class);
        roomId = pageInfo.getRoomId();

        initViews();
        pageTitle.setText(pageInfo.getTitle());
        socketClient = WebSocketProvider.getSocket(ActivityClient.this);
        // First history request uses page 1; its response moves threadPage to 2 for the next
        // scroll-triggered request.
        sendRoomMessage(roomId, newPacketId(), threadPage);
    }

    private void initViews() {

        attachButton = findViewById(R.id.btnAttachment);
        sendImage = findViewById(R.id.imgSendChat);
        chatInput = findViewById(R.id.edtChat);
        attachmentLayout = findViewById(R.id.layoutChatAttachment);
        chatList = findViewById(R.id.rcvChats);
        attachPhotoText = findViewById(R.id.txtAttachPhoto);
        attachVideoText = findViewById(R.id.txtAttachVideo);
        attachLocationText = findViewById(R.id.txtAttachLocation);
        fabGoEnd = findViewById(R.id.fabGoEndOFPage);
        dateText = findViewById(R.id.txtDate);
        pageTitle = findViewById(R.id.txtPageTitle);
        backImage = findViewById(R.id.imgBack);
        addUserImage = findViewById(R.id.imgAddUserToChat);
        // Hidden at start; the scroll listener shows it whenever the last item is out of view.
        fabGoEnd.hide();

        chatAdapter = new ChatMessageAdapter(this, messages);
        layoutManager = new LinearLayoutManager(ActivityClient.this);
        // Scroller that snaps the target item to the start of the list; created but never started
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(ActivityClient.this) {
                    @Override
                    protected int getVerticalSnapPreference() {

                        return SNAP_TO_START;
                    }
                };
        chatList.setLayoutManager(layoutManager);
        chatAdapter.setOnChatClickListener(this);
        chatList.setAdapter(chatAdapter);
        attachButton.setOnClickListener(this);
        attachPhotoText.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        attachVideoText.setOnClickListener(this);
        fabGoEnd.setOnClickListener(this);
        attachLocationText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        addUserImage.setOnClickListener(this);
        // Scrolling shows a floating date label for the first visible item and hides it again when
        // scrolling stops.
        chatList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // State 0 is RecyclerView.SCROLL_STATE_IDLE.
                        if (newState == 0)
                            dateText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Example: 5 children visible starting at position 15 of 20 gives 20 >=
                        // 20, so the end is visible and the button hides; starting at 10 gives 15
                        // < 20 and it shows.
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager)
                                recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            fabGoEnd.hide();
                        } else {
                            fabGoEnd.show();
                        }


                        // Is -1 when no item is laid out, which the later index check guards
                        // against.
                        int position = ((LinearLayoutManager) chatList.getLayoutManager()).findFirstVisibleItemPosition();

                        // Reached the top: request the next page of older messages
                        if (position == 0 && canLoadMore) {
                            canLoadMore = false;
                            sendRoomMessage(roomId, newPacketId(), threadPage);
                        }

                        dateText.setVisibility(View.VISIBLE);

                        // The label shows the text of the Leg's vehicle (its date string) up to
                        // the first space; a Fare at the top leaves the previous label in place.
                        if (position >= 0) {
                            Object object = messages.get(position);
                            if (object instanceof Leg) {
                                String date = ((Leg) object).getVehicle();
                                String[] dateParts = date.split(" ");
                                dateText.setText(dateParts[0]);
                            }
                        }

                    }
                }
        );

    }

    /**
     * Joins the user id and the current milliseconds, e.g. user 42 at 123456 ms gives "42123456";
     * two calls in the same millisecond return the same id.
     */
    private String newPacketId() {
        return String.valueOf(App.getUserId()) + System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int r, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (r == 1000) {
                String payload = data.getStringExtra("result");
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Profile>>() {
                }.getType();
                selectedUsers.clear();
                selectedUsers = gson.fromJson(payload, type);

                for (Profile profile : selectedUsers) {
                    sendAddUserToChatRoom(roomId, profile);
                }
            }
        }
        super.onActivityResult(r, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAttachment:
                // Opening cancels any pending hide, shows the panel and animates it to full scale;
                // closing shrinks it over 250 ms and hides it 500 ms later, after the animation
                // ends.
                if (!attachmentOpen) {
                    handler.removeCallbacks(hideAttachment);
                    attachmentLayout.setVisibility(View.VISIBLE);
                    attachmentLayout.animate().translationY(-5).
                            rotationX(-5).scaleX(1).scaleY(1).setDuration(250).start();
                    attachmentOpen = true;
                } else {
                    attachmentLayout.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    handler.postDelayed(hideAttachment, 500);
                    attachmentOpen = false;
                }
                break;
            case R.id.imgSendChat:
                // Empty input sends nothing, but the field is cleared in both cases.
                if (!chatInput.getText().toString().isEmpty()) {
                    String message = chatInput.getText().toString();
                    // The record carries the text as title, the room as summary and a new packet
                    // id as author; addIncomingMessage then reads the packet's message, packet_id
                    // and message_type keys.
                    PacketFactory packetFactory = new PacketFactory();
                    Record record = new Record();
                    record.setTitle(message);
                    record.setSummary(roomId);
                    record.setAuthor(newPacketId());
                    PacketSource packet = packetFactory.create("chat_request", record);
                    // The message is shown locally before sending, with an entry in pendingPackets
                    // so the later chat_broadcast can mark it sent.
                    addIncomingMessage(packet.toJson(), false);
                    if (App.socketConnected) {
                        String test = "sendChat: " + packet.toJson().toString();
                        socketClient.send(packet.toJson().toString());
                    } else {
                        // No live socket: store the packet to be sent later
                        ChatMessenger messenger = new ChatMessenger(ActivityClient.this);
                        messenger.setMessage(packet.toJson().toString());
                        messenger.saveMessage();
                    }
                }
                chatInput.setText("");

                break;

            case R.id.txtAttachPhoto:
                Toast.makeText(this, getResources().getString(R.string.commingSoon), Toast.LENGTH_LONG).show();
                break;

            case R.id.txtAttachVideo:
                Toast.makeText(this, getResources().getString(R.string.commingSoon), Toast.LENGTH_LONG).show();
                break;

            case R.id.txtAttachLocation:
                Toast.makeText(this, getResources().getString(R.string.commingSoon), Toast.LENGTH_LONG).show();
                break;
            case R.id.fabGoEndOFPage:
                // Jumps straight to the last (newest) item.
                chatList.scrollToPosition(messages.size() - 1);
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgAddUserToChat:
                Intent intent = new Intent(ActivityClient.this, ActivityFriends.class);
                intent.putExtra("SELECTED_USER", "");
                // Launches the picker with code 1000, which onActivityResult handles.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        messages.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts that arrive while paused are missed here; the resync in onResume requests the
        // pages that may hold them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager
                .getInstance(this).registerReceiver(messageReceiver, new IntentFilter("message"));
        // Fetched again on each resume so later sends go to the socket the provider currently
        // returns.
        socketClient = WebSocketProvider.getSocket(ActivityClient.this);
        // A resync runs only once messages exist. It pages from syncPage until it meets a known
        // message or an empty page.
        if (messages.size() > 0) {
            syncing = true;
            // Starts at syncPage, which is 1 unless a resync is still running.
            sendRoomMessage(roomId, newPacketId(), syncPage);
        }
    }

    /**
     * Each result is skipped if a Leg with the same id (kept in duration) is already listed,
     * otherwise added through addMessageToChat. Messages from other users whose status is not "re"
     * get a read request, known or not. allNew tells the resync whether to fetch another page.
     */
    private void handleThreadMessages(String payload) {
        JSONArray messageArray;
        if (payload != null) {
            boolean allNew = true;
            boolean newMessage = true;
            try {
                messageArray = new JSONObject(payload).getJSONObject("payload").getJSONArray("results");
                for (int i = 0; i < messageArray.length(); i++) {
                    String status = messageArray.getJSONObject(i).getString("status");
                    int messageId = messageArray.getJSONObject(i).getInt("id");
                    int owner = messageArray.getJSONObject(i).getInt("owner");
                    newMessage = true;
                    for (int j = 0; j < messages.size(); j++) {
                        if (messages.get(j) instanceof Leg && messageId == ((Leg) messages.get(j)).getDuration()) {
                            allNew = false;
                            newMessage = false;
                        }
                    }
                    if (newMessage) {
                        addMessageToChat(messageArray.getJSONObject(i));
                        // Outside a resync insertIndex follows the list end, so a later resync
                        // inserts after everything loaded so far.
                        if (!syncing) insertIndex = messages.size();
                    }
                    if (owner != App.getUserId())
                        if (!status.equals("re"))
                            sendReadRequest(messageId, -1);
                }
                // While resyncing, keep paging until a page is empty or contains an already known message
                if (syncing) {
                    // Example: a 20-item page with no known ids requests syncPage 2; a page with
                    // any known id, or an empty one, ends the resync.
                    if (allNew && messageArray.length() > 0) {
                        syncPage++;
                        sendRoomMessage(roomId, newPacketId(), syncPage);
                    } else {
                        syncing = false;
                        syncPage = 1;
                        insertIndex = messages.size();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChatClick(View view, int pos, int viewThreadPage) {

    }

    /**
     * Each message_type is tested separately against the same parsed packet; a JSONException, e.g.
     * from a missing message_type, stops the handling and is only printed.
     */
    private void handleComingMessage(String payload) {

        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.getString("message_type").equals("exception")) {

                String exception = jsonObject.getString("description");
                if (exception.startsWith("duplicate key value violates unique constraint"))
                    Toast.makeText(ActivityClient.this,
                            getResources().getString(R.string.failedToAddMemeberToChatDuplicate),
                            Toast.LENGTH_LONG).show();

                // Any exception packet ends a running resync and restores the default paging
                // state.
                syncing = false;
                syncPage = 1;
                insertIndex = messages.size();
            }

            if (jsonObject.getString("message_type").equals("chat_broadcast")) {
                // The broadcast is shown first; own messages are skipped there because they were
                // added when sent.
                addIncomingMessage(jsonObject, true);
                for (int i = 0; i < pendingPackets.size(); i++) {
                    Request pendingRequest = pendingPackets.get(i);
                    String messageId = jsonObject.getString("packet_id");

                    // A match means this broadcast confirms a packet this activity sent, so the
                    // local Leg with that packet id as origin is marked sent and takes the server
                    // message id.
                    if (pendingRequest.getTitle().equals(messageId)) {
                        for (int j = 0; j < messages.size(); j++) {
                            if (messages.get(j) instanceof Leg)
                                try {

                                    if (((Leg) messages.get(j)).getOrigin().equals(pendingRequest.getTitle())) {
                                        ((Leg) messages.get(j)).setMode(Mode.se);

                                        ((Leg) messages.get(j)).setDuration((long) jsonObject.getInt("message_id"));
                                        chatAdapter.notifyItemChanged(j);
                                        // Storing the server id as the request's priority lets a
                                        // later read_broadcast for that id find both the request
                                        // and the Leg.
                                        pendingPackets.get(i).setPriority(jsonObject.getInt("message_id"));
                                        break;
                                    }

                                } catch (NullPointerException e) {

                                }
                        }
                    }
                }
            }
            if (jsonObject.getString("message_type").equals("ack") &&
                    jsonObject.getString("message_subtype").equals("member_add")) {
                // The matching request carries the added user's profile, whose last name is shown;
                // the request is then dropped.
                for (int i = 0; i < pendingPackets.size(); i++) {
                    if (pendingPackets.get(i).getTitle().equals(jsonObject.getString("packet_id"))) {
                        Toast.makeText(ActivityClient.this,
                                getResources().getString(R.string.memberAddToChat) + pendingPackets.get(i).getProfile().getLastName(),
                                Toast.LENGTH_LONG
                        ).show();
                        pendingPackets.remove(i);
                        break;
                    }
                }

            }
            if (jsonObject.getString("message_type").equals("read_broadcast")) {

                // Only the first request whose priority equals the read message id is handled: the
                // Leg with that id is marked read and the request removed.
                for (int i = 0; i < pendingPackets.size(); i++) {
                    if (pendingPackets.get(i).getPriority() == jsonObject.getInt("message_id")) {
                        for (int j = 0; j < messages.size(); j++)
                            if (messages.get(j) instanceof Leg)
                                try {

                                    if (((Leg) messages.get(j)).getDuration() == pendingPackets.get(i).getPriority()) {
                                        ((Leg) messages.get(j)).setMode(Mode.re);
                                        chatAdapter.notifyItemChanged(j);
                                        pendingPackets.remove(i);
                                        break;
                                    }

                                } catch (NullPointerException e) {
                                }
                        break;
                    }
                }
            }
            if (jsonObject.getString("message_type").equals("thread_messages_response")) {
                // Only responses outside a resync advance threadPage.
                if (!syncing)
                    threadPage = threadPage + 1;
                canLoadMore = true;
                // The raw string is parsed again inside handleThreadMessages.
                handleThreadMessages(payload);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a pending request (title = packet id, priority = message id) before sending the
     * read_request, whose record carries the message id as timestamp.
     */
    private void sendReadRequest(int messageId, int adapterPos) {
        PacketFactory packetFactory = new PacketFactory();
        Record record = new Record();
        record.setTimestamp(((long) messageId));
        record.setAuthor(newPacketId());
        Request request = new Request();
        request.setTitle(record.getAuthor());
        request.logSize(System.currentTimeMillis());
        request.setPriority(messageId);
        pendingPackets.add(request);
        PacketSource packet = packetFactory.create("read_request", record);
        String test = "sendReadRequest: " + packet.toJson().toString();
        socketClient.send(packet.toJson().toString());

    }

    /**
     * The int argument becomes the page number in the thread_messages packet; the callers here
     * pass threadPage or syncPage.
     */
    void sendRoomMessage(String roomId, String packetId, int adapterPos) {
        PacketFactory packetFactory = new PacketFactory();
        Record record = new Record();
        record.setSummary(roomId);
        record.setAuthor(packetId);
        PacketSource packet = packetFactory.create("thread_messages", record, adapterPos);
        String test = "sendRoomMessage: " + packet.toJson().toString();

        socketClient.send(packet.toJson().toString());
    }

    /**
     * Turns one history result into a Leg for payload type "tex" or a Fare for "coo"; other types
     * add nothing. Only JSONException is caught, so coordinate text that cannot be split or parsed
     * as described below throws to the caller.
     */
    private void addMessageToChat(JSONObject rawData) {
        try {

            int type = -1;
            String data = null;
            int owner = rawData.getInt("owner");
            String profilePic = rawData.getString("owner_profile_pic");
            String ownerName = rawData.getString("owner_username");
            int messageId = rawData.getInt("id");
            String timeSent = rawData.getString("date");

            // Text messages start as pending and become sent or read from the status field;
            // coordinate messages keep no mode.
            Mode mode = Mode.pe;
            if (rawData.getString("payload_type").equals("tex")) {
                data = rawData.getString("text");
                type = 0;
                if (rawData.getString("status").equals("se")) {
                    mode = Mode.se;
                    App.getUserId();
                }
                if (rawData.getString("status").equals("re")) {
                    mode = Mode.re;
                }
            }

            if (rawData.getString("payload_type").equals("coo")) {
                data = rawData.getString("text");
                type = 4;
            }


            if (type == 0) {
                Leg message = new Leg();
                message.setLabel(data);
                // History items have no local packet id, which is why chat broadcasts never match
                // them.
                message.setOrigin(null);
                message.setDuration((long) messageId);
                message.setVehicle(timeSent);
                message.setDestination(ownerName);
                message.skipSequence(type);
                message.setSequence(owner);
                message.setDeparture(profilePic);
                message.setMode(mode);
                if (!syncing)
                    messages.add(0, message);
                else
                    messages.add(insertIndex, message);
                // The index is captured now because the posted notification runs later, after
                // further inserts may have shifted the list.
                final int position = syncing ? insertIndex : 0;
                handler.post(() ->
                {
                    // Views are cached by position, and prepending shifts every position, so the
                    // pool is emptied before the notify.
                    chatList.getRecycledViewPool().clear();
                    chatAdapter.notifyItemInserted(position);
                });

            }
            if (type == 4) {
                Fare fare = new Fare();
                // The text must hold at least three comma-separated parts. The first two are
                // parsed as doubles, and the third is compared with the name of LocationType.LIVE.
                String[] prices = data.split(",");
                fare.setBasePrice(Double.parseDouble(prices[0]));
                fare.setTotalPrice(Double.parseDouble(prices[1]));

                if (prices[2].equals(ActivityShareLocation.LocationType.LIVE.name()))
                    fare.setRefundable(true);
                else
                    fare.setRefundable(false);
                fare.noteCurrency(timeSent);
                fare.setCurrency(ownerName);
                fare.noteCount(type);
                fare.setCount(owner);
                fare.setCategory(profilePic);
                fare.setLabel(null);
                // Fares are prepended outside a resync; during one they go at insertIndex.
                final int position = syncing ? insertIndex : 0;
                messages.add(position, fare);
                handler.post(() -> {
                    chatList.getRecycledViewPool().clear();
                    chatAdapter.notifyItemInserted(position);
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a message either from a server chat_broadcast (broadcast true, with a nested "message"
     * JSON string) or from a packet just sent from this activity (broadcast false). Each path
     * fills the same fields, and the item is then appended at the end. Own broadcasts are skipped
     * because the local copy already exists.
     */
    private void addIncomingMessage(JSONObject rawData, boolean broadcast) {
        try {
            int type = -1;
            String data = null;
            String ownerPhoto = null;
            int ownerId = -1;
            String ownerName = null;
            String currentDate = null;
            String packetId = null;
            int messageId = -1;
            if (broadcast) {
                JSONObject message = new JSONObject(rawData.getString("message"));
                ownerPhoto = message.getString("owner_profile_pic");
                ownerId = message.getInt("owner");
                ownerName = message.getString("owner_username");
                currentDate = message.getString("date");
                packetId = rawData.getString("packet_id");
                // messageId stays -1 for local packets until the matching broadcast sets the Leg's
                // duration.
                messageId = rawData.getInt("message_id");

                if (message.getString("payload_type").equals("tex")) {
                    data = message.getString("text");
                    type = 0;
                }
                if (message.getString("payload_type").equals("coo")) {
                    data = message.getString("text");
                    type = 4;
                }
                // Messages from other users are acknowledged as soon as they arrive.
                if (ownerId != App.getUserId())
                    sendReadRequest(messageId, messages.size() - 1);
            } else {
                // Local packets have no owner name or photo, so those stay null on the new item.
                data = rawData.getString("message");
                packetId = rawData.getString("packet_id");
                ownerId = App.getUserId();
                currentDate = new DateFormatter().format("yyyy/MM/dd hh:mm:ss", System.currentTimeMillis());
                if (rawData.getString("message_type").equals("chat_request"))
                    type = 0;

                if (rawData.getString("message_type").equals("coordinate_request"))
                    type = 4;
                // Registered so the server's chat_broadcast for this packet id can later mark the
                // message sent.
                Request request = new Request();
                request.setTitle(packetId);
                request.logSize(System.currentTimeMillis());
                request.logPriority(messages.size());
                pendingPackets.add(request);

            }
            if (type == 0) {
                Leg message = new Leg();
                message.setLabel(data);
                message.setOrigin(packetId);
                message.setDuration((long) messageId);
                message.setVehicle(currentDate);
                message.setDestination(ownerName);
                message.skipSequence(type);

                message.setSequence(ownerId);
                message.setDeparture(ownerPhoto);
                // Own messages echoed back by the server are already in the list
                if (broadcast && ownerId == App.getUserId()) {

                } else {
                    // The item is appended only if it differs from the last item by packet id,
                    // e.g. a second broadcast with the same packet_id right after the first adds
                    // nothing.
                    final int before = messages.size();
                    if (messages.size() > 0) {
                        if (messages.get(messages.size() - 1) instanceof Leg) {
                            if (!message.getOrigin().equals(((Leg)
                                    messages.get(messages.size() - 1)).getOrigin()))

                                messages.add(message);
                        } else {
                            messages.add(message);
                        }
                    } else {

                        messages.add(message);
                    }
                    // Notifying and scrolling happen only when something was added; the scroll is
                    // posted after the insert notification so the new item exists when the list
                    // scrolls to it.
                    if (messages.size() > before)
                    handler.post(() ->
                    {

                        chatAdapter.notifyItemInserted(before);
                        handler.post(() -> {
                            chatList.scrollToPosition(messages.size() - 1);
                        });
                    });
                }
            }
            if (type == 4) {
                Fare fare = new Fare();
                // Example: text "1.5,2.5,LIVE" gives base price 1.5, total 2.5 and refundable
                // true; any other third part gives false.
                String[] prices = data.split(",");
                fare.setBasePrice(Double.parseDouble(prices[0]));
                fare.setTotalPrice(Double.parseDouble(prices[1]));

                if (prices[2].equals(ActivityShareLocation.LocationType.LIVE.name()))
                    fare.setRefundable(true);
                else
                    fare.setRefundable(false);
                fare.noteCurrency(currentDate);
                fare.setCurrency(ownerName);
                fare.noteCount(type);
                fare.setCount(ownerId);
                fare.setCategory(ownerPhoto);
                fare.setLabel(packetId);
                if (broadcast && ownerId == App.getUserId()) {

                } else {
                    // Same rule as for Legs: a Fare whose label (packet id) equals the last Fare's
                    // is not added again.
                    final int before = messages.size();
                    if (messages.size() > 0) {
                        if (messages.get(messages.size() - 1) instanceof Fare) {
                            if (!fare.getLabel().equals(((Fare)
                                    messages.get(messages.size() - 1)).getLabel()))
                                messages.add(fare);
                        } else {
                            messages.add(fare);
                        }
                    } else {

                        messages.add(fare);
                    }
                    if (messages.size() > before)
                    handler.post(() ->
                    {

                        chatAdapter.notifyItemInserted(before);
                        handler.post(() -> {
                            chatList.scrollToPosition(messages.size() - 1);
                        });
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The request keeps the target profile so the member_add ack can name the user in its toast;
     * the packet carries the room id, the user's rank as revision and a locked flag.
     */
    private void sendAddUserToChatRoom(String channelId, Profile user) {
        PacketFactory packetFactory = new PacketFactory();
        Record record = new Record();
        // Builds the packet id the same way as newPacketId.
        record.setAuthor(String.valueOf(App.getUserId()) + System.currentTimeMillis());
        record.setSummary(channelId);
        record.setRevision(user.getRank());
        record.setLocked(true);
        Request request = new Request();
        request.logSize(System.currentTimeMillis());
        request.setTitle(record.getAuthor());
        request.setProfile(user);

        pendingPackets.add(request);

        PacketSource packet = packetFactory.create("room_membership_request", record);
        String test = "sendAddUserToChatRoom: " + packet.toJson().toString();
        socketClient.send(packet.toJson().toString());
    }
}
