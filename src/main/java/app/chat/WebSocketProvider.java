package app.chat;

import android.content.Context;
import android.content.Intent;

import c.n.a.a_2;

import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;

import k.a0;
import k.c0;
import k.g0;
import k.x;

/**
 * Holds one shared socket. getSocket builds it only when none exists and otherwise returns the
 * cached one.
 */
public class WebSocketProvider {
    private static g0 socket;
    static Context appContext;
    private static g0 createSocket(){

        x client = new x();

        a0.a_2 builder=new a0.a_2();
        builder.b(ApiUrls.getChatSocketUrl()+ App.getSocketPath());


        // Every incoming text is rebroadcast with action "message" and extra "success", the pair
        // that ChatMessenger's receiver filters on.
        socket = client.a(builder.a(), new ForwardingSocketListener(new ForwardingSocketListener.SocketEventListener() {
            @Override
            public void onMessage(g0 webSocket, String text) {
                Intent intent = new Intent("message");
                intent.putExtra("success", text);
                a_2.a(appContext).a(intent);

            }

            @Override
            public void onFailure(g0 webSocket, Throwable t, c0 response) {
                // A new socket is built 20 seconds after a failure and 2 seconds after a close.
                // Each rebuild replaces the static socket.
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
            public void onClosing(g0 webSocket, int code, String reason) {

            }

            @Override
            public void onClosed(g0 webSocket, int code, String reason) {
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
            public void onBytes(g0 webSocket, l.f_2 bytes) {

            }
        }));
        return socket;
    }

    public static g0 getSocket(Context context){
        // The latest context is kept for the message broadcast even when the cached socket is
        // returned.
        WebSocketProvider.appContext = context;
        if (socket == null){
            return createSocket();
        }
        return socket;

    }
}
