/*
 * Runs one chat thread. It pages the thread history from a server over a WebSocket, sends typed
 * messages, and keeps each row's delivery state current as server packets arrive. Replies come in
 * as local broadcasts with action "message", and handleServerMessage dispatches them by
 * message_type while the fragment is resumed. The shared list messages backs the adapter, with Leg
 * rows for text and Fare rows for location text. pendingRequests ties client packet ids to server
 * message ids so later broadcasts update the right row. setThreadId sends on socket, so it needs
 * onCreateView to have run first.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import app.ui.adapters.ChatMessageAdapter;
import app.chat.ChatMessenger;
import app.chat.WebSocketProvider;
import app.chat.listeners.PacketSource;
import app.model.Fare;
import app.model.Leg;
import app.model.Mode;
import app.model.Record;
import app.model.Request;
import app.chat.packets.PacketFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityShareLocation;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChat extends Fragment implements View.OnClickListener, ChatMessageAdapter.OnChatClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bound to the looper of the thread that constructs the fragment; every adapter notice and the
     * delayed panel hide are posted through it.
     */
    Handler handler = new Handler();

    /**
     * Page sent by setThreadId and by the scroll-to-top loader; it moves up only when a page
     * response arrives while canLoadMore is false.
     */
    int nextPage=1;
    /**
     * Page requested again in onResume; it starts at 1 and an exception packet sets it back to 1.
     */
    int resumePage=1;
    boolean attachmentOpen = false;
    RecyclerView chatList;
    WebSocket socket;
    private ChatMessageAdapter adapter;
    FloatingActionButton scrollDownButton;
    private List<Object> messages = new ArrayList<>();
    /**
     * Packets awaiting a server answer. The title is the client packet id; the priority is the
     * server message id once confirmed, or the id being marked read.
     */
    ArrayList<Request> pendingRequests = new ArrayList<>();
    /**
     * Used only while useInsertIndex is true. History rows then go in at this index instead of at
     * the top.
     */
    int insertIndex=0;
    /**
     * Blocks a second page request while one is in flight; a page request clears it and any page
     * response sets it again.
     */
    boolean canLoadMore=true;

    /**
     * Turned on by onResume and turned off by an exception packet.
     */
    boolean useInsertIndex=false;
    ImageView sendImage;
    EditText chatEdit;
    ViewGroup attachmentLayout;
    /**
     * Posted 500 ms after the close animation starts, so the panel hides once its 250 ms shrink
     * has ended; opening removes a pending hide so a quick reopen stays visible.
     */
    private final Runnable hideAttachment = () -> attachmentLayout.setVisibility(ViewGroup.GONE);
    LinearLayoutManager layoutManager;
    TextView attachPhotoText;
    TextView attachVideoText;
    TextView attachLocationText;
    String threadId;



    TextView dateText;
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying a non-null "success" string reach the handler.
            if (intent.hasExtra("success")) {
                String data = intent.getStringExtra("success");
                if (data != null) {
                    handleServerMessage(data);
                }
            }
        }
    };

    private void handleServerMessage(String data) {
        try {
            JSONObject serverPacket = new JSONObject(data);

            // An exception packet sends history inserts back to the top and points insertIndex at
            // the current end of the list, which the next onResume then uses.
            if(serverPacket.getString("message_type").equals("exception") ){
                if(serverPacket.getString("description").startsWith("duplicate key value violates unique constraint")){
                    Toast.makeText(getContext(),getResources().getString(R.string.failedToAddMemeberToChatDuplicate),Toast.LENGTH_LONG).show();
                }
                useInsertIndex = false;
                resumePage = 1;
                insertIndex = messages.size();
            }
            if(serverPacket.getString("message_type").equals("chat_broadcast") ){
                // handleChatPacket appends the row only for other senders; this user's own text
                // was appended when sent, and the loop below confirms its pending packet.
                handleChatPacket(serverPacket,true);
                for (int i = 0; i <pendingRequests.size(); i++) {
                    // Matching uses the client packet id echoed in packet_id. The Leg with that
                    // origin becomes se and gets the server id, and the pending entry keeps that
                    // id as priority for the later read_broadcast.
                    if(pendingRequests.get(i).getTitle().equals(serverPacket.getString("packet_id"))){
                        for (int j = 0; j < messages.size(); j++) {
                            if(messages.get(j) instanceof Leg) {
                                try {
                                    if (((Leg) messages.get(j)).getOrigin().equals(pendingRequests.get(i).getTitle())) {
                                        ((Leg) messages.get(j)).setMode(Mode.se);
                                        ((Leg) messages.get(j)).setDuration(serverPacket.getInt("message_id"));
                                        adapter.notifyItemChanged(j);
                                        pendingRequests.get(i).setPriority(serverPacket.getInt("message_id"));
                                        break;
                                    }
                                }catch (NullPointerException e){

                                }
                            }
                            // A location row takes the server id in place of the packet id, as history rows hold it.
                            if(messages.get(j) instanceof Fare && pendingRequests.get(i).getTitle().equals(((Fare) messages.get(j)).getLabel())){
                                ((Fare) messages.get(j)).setLabel(serverPacket.getString("message_id"));
                            }
                        }
                    }
                }
            }
            // After the toast with the added profile's name, the entry is removed; the break stops
            // at the first match, so the index shift from remove skips nothing.
            if(serverPacket.getString("message_type").equals("ack") && serverPacket.getString("message_subtype").equals("member_add")){
                for (int i = 0; i <pendingRequests.size(); i++) {
                    if(pendingRequests.get(i).getTitle().equals(serverPacket.getString("packet_id"))){
                        Toast.makeText(getContext(),getResources().getString(R.string.memberAddToChat)+pendingRequests.get(i).getProfile().getName(),Toast.LENGTH_LONG).show();
                        pendingRequests.remove(i);
                        break;
                    }
                }
            }
            if(serverPacket.getString("message_type").equals("read_broadcast") ){

                // Example: a sent text confirmed with message_id 57 has priority 57, and a
                // read_broadcast with 57 turns its Leg to re and drops the entry. The outer break
                // ends the scan after the first entry with that id, even when no Leg matched.
                for (int i = 0; i <pendingRequests.size(); i++) {
                    if(pendingRequests.get(i).getPriority()==serverPacket.getInt("message_id")){
                        for (int j = 0; j < messages.size(); j++) {
                            if(messages.get(j) instanceof Leg) {
                                try {
                                    if (((Leg) messages.get(j)).getDuration() == pendingRequests.get(i).getPriority()) {
                                        ((Leg) messages.get(j)).setMode(Mode.re);
                                        adapter.notifyItemChanged(j);
                                        pendingRequests.remove(i);
                                        break;
                                    }
                                }catch (NullPointerException e){

                                }
                            }
                        }
                        break;
                    }
                }
            }

            // A page response advances nextPage only while a nextPage request is in flight, and
            // allows scroll loading again; the scroll listener blocked it while the request was in flight.
            if(serverPacket.getString("message_type").equals("thread_messages_response") ){
                if(!canLoadMore) nextPage++;
                canLoadMore=true;
                handleThreadMessages(data);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads payload.results as an array of message objects. A missing key or malformed row throws
     * into the catch, and the remaining rows of that page are skipped.
     */
    private void handleThreadMessages(String data) {
        if (data != null){
            try {
                JSONObject json = new JSONObject(data);

                JSONArray results = json.getJSONObject("payload").getJSONArray("results");

                // Rows not yet held (by server id) are shown, so a page asked for again on resume
                // adds nothing twice. Rows from other owners whose status is not yet re then get a
                // read request.
                for (int i = 0; i < results.length(); i++) {

                    if (!holds(results.getJSONObject(i).getInt("id")))
                        addMessageToChat(results.getJSONObject(i));

                    String state = results.getJSONObject(i).getString("status");
                    int lastReadState = results.getJSONObject(i).getInt("id");
                    if(results.getJSONObject(i).getInt("owner") != App.getUserId() && !state.equals("re")){
                        // Read requests go out for every unread row from another owner, held or
                        // not, so a page fetched again on resume asks again for rows still not re.
                        sendReadRequest(lastReadState,-1);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A Leg matches on the server id held in duration, and a Fare matches on its label as the id
     * in text. Unconfirmed local rows carry -1 or a packet id, so a real server id cannot match
     * them by that value.
     */
    private boolean holds(int messageId) {
        for (Object row : messages) {
            if (row instanceof Leg ? ((Leg) row).getDuration() == messageId
                    : row instanceof Fare && String.valueOf(messageId).equals(((Fare) row).getLabel())) return true;
        }
        return false;
    }

    private String newPacketId() {
        // The user id and the current millisecond count are joined as text: user 42 at 1000 ms
        // gives "421000".
        return String.valueOf(App.getUserId())+ System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver runs only between onResume and onPause. Packets that arrive while paused
        // are not handled here; onResume asks for a page again to catch up.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    /**
     * Subscribe to messageReceiver.
     * Load chat messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter("message"));
        socket = WebSocketProvider.getSocket(getContext());
        // With rows already shown, page resumePage is requested again. holds drops rows already
        // listed, and useInsertIndex places the new ones at insertIndex.
        if(messages.size()>0) {
            useInsertIndex = true;
            requestThreadMessages(threadId, newPacketId(), resumePage);
        }
    }

    public FragmentChat() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtAttachPhoto:
                Toast.makeText(getContext(),getResources().getString(R.string.commingSoon),Toast.LENGTH_LONG).show();
                break;
            case R.id.txtAttachVideo:
                Toast.makeText(getContext(),getResources().getString(R.string.commingSoon),Toast.LENGTH_LONG).show();
                break;
            case R.id.txtAttachLocation:
                Toast.makeText(getContext(),getResources().getString(R.string.commingSoon),Toast.LENGTH_LONG).show();
                break;
            case R.id.fabGoEndOFPage:
                chatList.scrollToPosition(messages.size()-1);
                break;

            case R.id.btnAttachment:

                // attachmentOpen tracks which of the two animations this button runs next.
                if(!attachmentOpen) {
                    handler.removeCallbacks(hideAttachment);
                    attachmentLayout.setVisibility(View.VISIBLE);
                    attachmentLayout.animate()
                            .translationY(-5)
                            .rotationX(-5)
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(250)
                            .start();
                    attachmentOpen = true;
                }
                else {
                    attachmentLayout.animate()
                            .scaleX(0)
                            .scaleY(0)
                            .setDuration(250)
                            .start();
                    handler.postDelayed(hideAttachment,500);
                    attachmentOpen=false;
                }
                break;
            case R.id.imgSendChat:
                // Empty text sends nothing, but the field is still cleared below.
                if(!chatEdit.getText().toString().isEmpty()) {
                    String message = chatEdit.getText().toString();

                    PacketFactory pf = new PacketFactory();
                    Record r = new Record();
                    r.setTitle(message);
                    r.setSummary(threadId);
                    r.setAuthor(newPacketId());
                    PacketSource packet = pf.create("chat_request", r);
                    // The row is added locally before sending. The same packet JSON is sent now,
                    // or ChatMessenger stores it when App reports no socket connection.
                    handleChatPacket(packet.toJson(), false);
                    if (App.socketConnected) {
                        String tag = "sendChat: " + packet.toJson().toString();
                        socket.send(packet.toJson().toString());
                    } else {
                       ChatMessenger chatMessenger = new ChatMessenger(getContext());
                        chatMessenger.setMessage(packet.toJson().toString());
                        chatMessenger.saveMessage();
                    }
                }
                chatEdit.setText("");
                break;
        }
    }

    /**
     * A null id is stored and nothing is sent. Otherwise the first page request blocks scroll
     * loading until its response.
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
        if(threadId!=null) {
            canLoadMore = false;
            requestThreadMessages(threadId, newPacketId(), nextPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chat, container, false);

        bindViews(v);
        socket = WebSocketProvider.getSocket(getContext());

        return v;
    }

    /**
     * Adds a pending entry whose priority is the message id being read, so a read_broadcast with
     * that id can mark the matching Leg re and drop the entry.
     */
    private void sendReadRequest(int lastReadState, int chatPosition) {
        PacketFactory pf = new PacketFactory();
        Record r = new Record();
        r.setTimestamp(lastReadState);
        r.setAuthor(newPacketId());

        //Adding read request to ram
        Request request = new Request();
        request.setTitle(r.getAuthor());
        request.logSize(System.currentTimeMillis());
        request.setPriority(lastReadState);
        pendingRequests.add(request);

        PacketSource read_request = pf.create("read_request", r);
        socket.send(read_request.toJson().toString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * The thread id goes in the Record summary, the packet id in its author, and the page number
     * is passed to the factory. No pending entry is kept; the response is recognised only by its
     * message_type.
     */
    void requestThreadMessages(String id, String packetId, int page) {
        PacketFactory pf = new PacketFactory();
        Record r = new Record();
        r.setSummary(id);
        r.setAuthor(packetId);
        PacketSource thread_msg = pf.create("thread_messages", r, page);
        socket.send(thread_msg.toJson().toString());
    }

    /**
     * Builds one row from a history object: payload_type "tex" makes a Leg (type 0) and "coo" a
     * Fare (type 4), and any other type adds nothing. A text status of se or re sets the Leg mode;
     * any other status leaves it pe.
     */
    private void addMessageToChat(JSONObject message){
        try {


            int type =-1;
            Mode mode = Mode.pe;
            int owner =message.getInt("owner");
            String picture=message.getString("owner_profile_pic");
            String username=message.getString("owner_username");
            int messageId = message.getInt("id");
            String date = message.getString("date");
            String label = null;
            if(message.getString("payload_type").equals("tex") ){
                type = 0;
                label = message.getString("text");
                if(message.getString("status").equals("se")){
                    mode = Mode.se;
                    int sender = App.getUserId();
                }
                if(message.getString("status").equals("re")){
                    mode = Mode.re;

                }
            }
            if(message.getString("payload_type").equals("coo") ){
                type = 4;
                label = message.getString("text");
            }
            switch (type){
                case 0:
                    Leg leg = new Leg();
                    leg.setLabel(label);
                    // History rows have no client packet id; they are found later by the server id
                    // stored in duration.
                    leg.setOrigin(null);
                    leg.setDuration(messageId);
                    leg.setDate(date);
                    leg.setDestination(username);
                    leg.skipSequence(type);
                    leg.setSequence(owner);
                    leg.setDeparture(picture);
                    leg.setMode(mode);
                    if(!useInsertIndex) {
                        // Without useInsertIndex each row goes to index 0, so within a page each
                        // later result sits above the earlier ones.
                        messages.add(0, leg);
                    }else{
                        messages.add(insertIndex, leg);
                    }
                    // The row is added now and the adapter notice is posted to the handler.
                    handler.post(() -> {
                        chatList.getRecycledViewPool().clear();
                        if(useInsertIndex){
                            adapter.notifyItemInserted(insertIndex);
                        }else {
                            adapter.notifyItemInserted(0);
                        }

                    });
                    break;
                case 4:
                    Fare fare = new Fare();
                    // The text is split on commas. Fewer than three parts, or a non-numeric first
                    // or second part, drops the row. The item is refundable only when the third
                    // part is the name of LocationType.LIVE.
                    String[] parts = label.split(",");
                    if (parts.length < 3) {
                        break;
                    }
                    try {
                        fare.setBasePrice(Double.parseDouble(parts[0]));
                        fare.setTotalPrice(Double.parseDouble(parts[1]));
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if(parts[2].equals(ActivityShareLocation.LocationType.LIVE.name())){
                        fare.setRefundable(true);
                    }else{
                        fare.setRefundable(false);
                    }
                    fare.noteCurrency(date);
                    fare.setCurrency(username);
                    fare.noteCount(type);
                    fare.setCount(owner);
                    fare.setCategory(picture);
                    fare.setLabel(String.valueOf(messageId));
                    // Captured once so the posted notice reports the index the row was added at.
                    final int position = useInsertIndex ? insertIndex : 0;
                    messages.add(position,fare);
                    handler.post(() -> {
                        chatList.getRecycledViewPool().clear();
                        adapter.notifyItemInserted(position);
                    });
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            String tag = "addMessageToChat: " + e.getCause();
            tag = "addMessageToChat: " + e.getMessage();
        }
    }
    /**
     * The adapter wraps this same messages list, so each later change to messages is followed by
     * an adapter notice.
     */
    private void bindViews(View v) {
        ImageView attachmentButton = (ImageView) v.findViewById(R.id.btnAttachment);
        sendImage=(ImageView) v.findViewById(R.id.imgSendChat);
        chatEdit=(EditText) v.findViewById(R.id.edtChat);
        attachmentLayout=(ViewGroup) v.findViewById(R.id.layoutChatAttachment);
        chatList=(RecyclerView) v.findViewById(R.id.rcvChats);
        attachPhotoText=(TextView) v.findViewById(R.id.txtAttachPhoto);
        attachVideoText=(TextView) v.findViewById(R.id.txtAttachVideo);
        attachLocationText=(TextView) v.findViewById(R.id.txtAttachLocation);
        scrollDownButton = (FloatingActionButton) v.findViewById(R.id.fabGoEndOFPage);
        dateText = (TextView) v.findViewById(R.id.txtDate);

        scrollDownButton.hide();

        adapter = new ChatMessageAdapter(getContext(),messages);
        layoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(layoutManager);
        adapter.setOnChatClickListener(FragmentChat.this);
        chatList.setAdapter(adapter);
        attachPhotoText.setOnClickListener(FragmentChat.this);
        sendImage.setOnClickListener(FragmentChat.this);
        attachVideoText.setOnClickListener(FragmentChat.this);
        scrollDownButton.setOnClickListener(FragmentChat.this);

        attachLocationText.setOnClickListener(FragmentChat.this);
        attachmentButton.setOnClickListener(FragmentChat.this);

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

        };



        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The date label shows only while the list moves and hides once it is idle.
                if(newState==recyclerView.SCROLL_STATE_IDLE){
                    dateText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The jump button shows while the last row is off screen: 8 rows visible from
                // position 20 of 40 gives 28 < 40 and shows it, and from position 32 the sum is
                // 40, so it hides.
                if(recyclerView.getLayoutManager().getChildCount()+((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < recyclerView.getLayoutManager().getItemCount()){
                    scrollDownButton.show();
                }else{
                    scrollDownButton.hide();
                }

                int firstVisibleItem = ((LinearLayoutManager)chatList.getLayoutManager()).findFirstVisibleItemPosition();
                // Reaching the top row sends one request for page nextPage; canLoadMore stays
                // false until a page response arrives.
                if(firstVisibleItem==0 && canLoadMore==true) {
                    canLoadMore = false;
                    requestThreadMessages(threadId, newPacketId(), nextPage);
                }

                dateText.setVisibility(View.VISIBLE);
                // Only the part of a Leg's date before the first space is shown, so "yyyy/MM/dd
                // hh:mm:ss" shows "yyyy/MM/dd"; a Fare row leaves the label unchanged.
                if(firstVisibleItem>=0){
                    Object o = messages.get(firstVisibleItem);
                    if(o instanceof Leg){
                        String date = ((Leg) o).getDate();
                        String[] parts = date.split(" ");
                        dateText.setText(parts[0]);
                    }

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * With isProcessed true the packet is a server broadcast that carries the message as a JSON
     * string under "message", plus packet_id and message_id. With false it is a packet built here
     * whose "message" is the plain text, and its row keeps message id -1 until confirmed.
     */
    public void handleChatPacket(JSONObject packet, boolean isProcessed) {
       try {
           String owner_name = null;
           String owner_picture = null;
           int sender;
           String packetId;
           String label = null;
           int messageId =-1;
           int type = -1;
           String date = null;

           if (isProcessed) {

               JSONObject inMsg = new JSONObject(packet.getString("message"));
               owner_picture=inMsg.getString("owner_profile_pic");
               sender =inMsg.getInt("owner");
               owner_name=inMsg.getString("owner_username");
               date = inMsg.getString("date");
               packetId = packet.getString("packet_id");
               messageId = packet.getInt("message_id");
               if(inMsg.getString("payload_type").equals("tex") ){
                   type = 0;
                   label = new String(inMsg.getString("text"));
               }
               if(inMsg.getString("payload_type").equals("coo") ){
                   type = 4;
                   label = new String(inMsg.getString("text"));
               }
               // Messages from others get a read request as soon as they arrive.
               if(sender!= App.getUserId()) {
                    sendReadRequest(messageId, messages.size() - 1);
               }
           } else {
               type = -1;
               String message = packet.getString("message");
               label = message;
               packetId = packet.getString("packet_id");
               int myId = App.getUserId();
               sender = myId;
               Request waitingPackets= new Request();
               DateFormatter format = new DateFormatter();
               long now = System.currentTimeMillis();
               // A space separates day from time here, as the scroll listener needs when it shows
               // the date label.
               date = format.format("yyyy/MM/dd hh:mm:ss", now);
               if(packet.getString("message_type").equals("chat_request") ){
                   type = 0;
           }

               if(packet.getString("message_type").equals("coordinate_request") ){
                   type = 4;
               }

               // The chat_broadcast handler later matches this entry by packet id to give the row
               // its server id.
               waitingPackets.setTitle(packetId);
               waitingPackets.logSize(System.currentTimeMillis());
               waitingPackets.logPriority(messages.size());
               pendingRequests.add(waitingPackets);
           }
           switch (type){
               case 0:
                   Leg leg = new Leg();
                   leg.setLabel(label);
                   leg.setOrigin(packetId);
                   leg.setDuration(messageId);
                   leg.setDate(date);
                   leg.setDestination(owner_name);
                   leg.skipSequence(type);
                   leg.setSequence(sender);
                   leg.setDeparture(owner_picture);
                   // A broadcast of this user's own message adds no row, since the local copy was
                   // added when sent.
                   if(!isProcessed || sender!=App.getUserId()){
                       int sizeBefore = messages.size();
                       if(messages.size()>0){
                           if(messages.get(messages.size()-1) instanceof Leg){
                               // A row is skipped only when the last row is a Leg with the same
                               // packet id, so a repeated broadcast right after its own row adds
                               // nothing.
                               if(!leg.getOrigin().equals(((Leg)messages.get(messages.size()-1)).getOrigin())){
                                   messages.add(leg);
                               }
                           }else{
                               messages.add(leg);
                           }
                       }else {
                           messages.add(leg);
                       }
                       // Notices are posted only when a row was added; the scroll is posted one
                       // step later so it runs after the insertion notice.
                       if(messages.size()>sizeBefore) handler.post(() -> {
                           adapter.notifyItemInserted(sizeBefore);
                           handler.post(()->chatList.scrollToPosition(messages.size()-1));
                           });
                   }

                   break;

               case 4:
                   Fare fare = new Fare();
                   // Same parsing as in addMessageToChat: "1.5,2.5,LIVE" gives base 1.5, total 2.5
                   // and refundable true, while "1.5,x,LIVE" adds no row.
                   String[] parts = label.split(",");
                   if (parts.length < 3) {
                       break;
                   }
                   try {
                       fare.setBasePrice(Double.parseDouble(parts[0]));
                       fare.setTotalPrice(Double.parseDouble(parts[1]));
                   } catch (NumberFormatException e) {
                       break;
                   }
                   if(parts[2].equals(ActivityShareLocation.LocationType.LIVE.name())){
                       fare.setRefundable(true);
                   }else{
                       fare.setRefundable(false);
                   }
                   fare.noteCurrency(date);
                   fare.setCurrency(owner_name);
                   fare.noteCount(type);
                   fare.setCount(sender);
                   fare.setCategory(owner_picture);
                   // The label starts as the packet id; chat_broadcast replaces it with the server
                   // id, as history rows hold it.
                   fare.setLabel(packetId);
                   if(!isProcessed || sender!=App.getUserId()){
                       int sizeBefore = messages.size();
                       if(messages.size()>0){
                           if(messages.get(messages.size()-1) instanceof Fare){
                               // As with text, only a repeat of the last Fare's packet id is
                               // skipped.
                               if(!fare.getLabel().equals(((Fare)messages.get(messages.size()-1)).getLabel())){
                                   messages.add(fare);
                               }
                           }else{
                               messages.add(fare);
                           }
                       }else {
                           messages.add(fare);
                       }
                       if(messages.size()>sizeBefore) handler.post(() -> {
                           adapter.notifyItemInserted(sizeBefore);
                           handler.post(()->chatList.scrollToPosition(messages.size()-1));
                       });
                   }
                   break;
           }



       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onChatClick(View view, int type, int position) {

    }
}
