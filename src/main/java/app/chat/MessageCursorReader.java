/*
 * Receives the rows of message_table from SqliteHelper.select, records each row's packet_id
 * against its row id in the messenger's pendingPackets map, then sends the stored text on the
 * messenger's socket.
 */
package app.chat;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

class MessageCursorReader implements SqliteHelper.QueryCallback {
    final ChatMessenger messenger;

    MessageCursorReader(ChatMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onCursor(Cursor cursor) {
        String incoming;
        if (cursor != null){
            while (cursor.moveToNext()){
                incoming=cursor.getString(cursor.getColumnIndex("message"));
                int idColumn = cursor.getColumnIndex("id");
                int dataID=cursor.getInt(idColumn);

                //Hold the current request
                try {
                    // A message that is not JSON or lacks packet_id is still sent below but is
                    // never tracked, so its row stays in the table.
                    JSONObject json=new JSONObject(incoming);
                    messenger.pendingPackets.put(json.getString("packet_id"),dataID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (incoming != null){
                    messenger.socket.send(incoming);
                }
            }
            cursor.close();

        }
    }

    @Override
    public void onError(String error) {

    }
}
