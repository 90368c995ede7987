/*
 * Queues outgoing chat messages in a local SQLite table and resends them over the shared
 * WebSocket, deleting each row once the server echoes its packet back. Callers call createTable so
 * message_table exists, then set a message and call saveMessage to store it. startListening waits
 * on a background thread for a connected socket and hands every stored row to MessageCursorReader,
 * which sends it and records its packet_id against the row id in pendingPackets. Socket text
 * arrives as a local broadcast that the receiver passes to handleIncoming, which looks the packet
 * up in that map to find the row to delete.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessenger {
    /**
     * Maps a packet_id to the message_table row id that carried it; filled by MessageCursorReader
     * on the listening thread and read by handleIncoming when a broadcast arrives, hence the
     * synchronized wrapper.
     */
    Map<String, Integer> pendingPackets = Collections.synchronizedMap(new HashMap<>());
    WebSocket socket ;
    private String message;
    private Context context;
    StorageHelper storage;

    // handles each message the socket listener broadcasts locally
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("success")){
                String incoming=intent.getStringExtra("success");
                if (incoming != null){
                    handleIncoming(incoming);
                }


            }
        }
    };

    public ChatMessenger(Context context) {
        this.context = context;
        // Registers for the "message" action that WebSocketProvider broadcasts for each text
        // frame, so incoming frames reach handleIncoming.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("message"));
        storage = new StorageHelper(context);

    }

    private void handleIncoming(String message){
        try {
            JSONObject object = new JSONObject(message);
            // Only chat_broadcast frames are treated as acknowledgements; a frame without
            // message_type throws JSONException and is only printed.
            if (object.getString("message_type").equals("chat_broadcast")){
                try{
                    Integer recordId=pendingPackets.get(object.getString("packet_id"));
                    // An unknown packet_id gives null here, and the unboxing throws into the catch
                    // below, so no row is deleted.
                    int dataID=recordId;
                    SqliteHelper helper=new SqliteHelper();
                    helper.setDbPath(storage.getStorageDir().getAbsolutePath());
                    helper.setDbName("message.sqlite");
                    helper.setSql("DELETE FROM message_table WHERE id="+dataID);
                    helper.delete();
                    if (pendingPackets.isEmpty()){
                        receiver.clearAbortBroadcast();
                    }


                }catch (Exception e){

                }

            }

        }catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void saveMessage(){
        SqliteHelper helper=new SqliteHelper();
        helper.setDbPath(storage.getStorageDir().getAbsolutePath());
        helper.setDbName("message.sqlite");
        // single quotes are doubled so the message stays inside the SQL literal
        helper.setSql("INSERT INTO message_table (message)" +
                "VALUES ('"+String.valueOf(message).replace("'", "''")+"')");
        helper.insert();
    }

    public void startListening(){
        Thread mainThread=new Thread(() -> {
            boolean run=true;
            if (App.socketEnabled){
                socket=WebSocketProvider.getSocket(context);
            }
            // The reader holds this messenger so it can send on socket and fill pendingPackets.
            MessageCursorReader cursorReader=new MessageCursorReader(this);

            // keep asking for the socket until it is connected, then resend the stored messages
            while (run){
                if (App.socketConnected && socket != null){
                    SqliteHelper helper=new SqliteHelper();
                    helper.setCallback(cursorReader);
                    helper.setDbPath(storage.getStorageDir().getAbsolutePath());
                    helper.setDbName("message.sqlite");
                    helper.setSql("SELECT * FROM message_table");
                    helper.select();
                    // The select runs once; rows saved after this point are not sent by this
                    // thread.
                    run=false;
                }else {
                    socket=WebSocketProvider.getSocket(context);
                }
            }
        });
        mainThread.start();
    }

    public ChatMessenger setMessage(String message) {
        this.message = message;
        return this;
    }

    public void createTable(){
        SqliteHelper helper=new SqliteHelper();
        helper.setDbPath(storage.getStorageDir().getAbsolutePath());
        helper.setDbName("message.sqlite");
        helper.setSql("CREATE TABLE IF NOT EXISTS message_table (" +
                "  id INTEGER NOT NULL PRIMARY KEY," +
                "  message TEXT" +
                "  )");
        helper.createTable();
    }

}
