/*
 * Holds one process-wide OkHttp WebSocket to the chat server and rebuilds it after it drops. Each
 * text frame is rebroadcast through LocalBroadcastManager with the action "message" and the text
 * in the "success" extra, which is what ChatMessenger registers for. A failure schedules a new
 * connection after 20 seconds and a close after 2 seconds, each on its own thread.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.OkHttpClient;

public class WebSocketProvider {
    private static WebSocket socket;
    /**
     * Replaced on every getSocket call and used by the broadcast in onMessage, so getSocket must
     * have run before frames arrive.
     */
    static Context appContext;
    private static WebSocket createSocket(){

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder=new Request.Builder();
        builder.url(ApiUrls.getChatSocketUrl()+ App.getSocketPath());


        // createSocket overwrites the static socket, so a reconnect replaces the handle that
        // getSocket returns from then on.
        socket = client.newWebSocket(builder.build(), new ForwardingSocketListener(new ForwardingSocketListener.SocketEventListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Intent intent = new Intent("message");
                intent.putExtra("success", text);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Thread mainThread=new Thread(() -> {
                    try {
                        Thread.sleep(20000);
                        createSocket();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });
                mainThread.start();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {

            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Thread mainThread=new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                        createSocket();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                });
                mainThread.start();
            }

            @Override
            public void onBytes(WebSocket webSocket, okio.ByteString bytes) {

            }
        }));
        return socket;
    }

    public static WebSocket getSocket(Context context){
        WebSocketProvider.appContext = context;
        // Only the first call creates a socket; later calls return the stored one, which
        // reconnects replace.
        if (socket == null){
            return createSocket();
        }
        return socket;

    }
}
