/*
 * Wraps an OkHttp WebSocket listener to keep the global App.socketConnected flag in step with the
 * connection and pass each event on to an optional SocketEventListener. The flag goes true on open
 * and false on failure or close, and ChatMessenger polls it before sending stored messages;
 * closing leaves it unchanged.
 */
package app.chat;

import co.zaldefen.app.bayaar.utilities.App;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ForwardingSocketListener extends WebSocketListener
{

    /**
     * May be null, in which case events only update the flag and reach the base listener.
     */
    public SocketEventListener listener;
    public ForwardingSocketListener(SocketEventListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        App.socketConnected=true;
        super.onOpen(webSocket, response);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (listener != null)
        {
            listener.onClosing(webSocket, code, reason);
        }

        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        if (listener != null)
        {
            listener.onMessage(webSocket, text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
        if (listener != null)
        {
            listener.onBytes(webSocket, bytes);
        }
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // The listener is called before the flag is cleared, so during onFailure it still reads as
        // connected.
        if (listener != null)
        {
            listener.onFailure(webSocket, t, response);
        }
        App.socketConnected=false;

        super.onFailure(webSocket, t, response);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Here the flag is cleared first, so onClosed handlers already see it as disconnected.
        App.socketConnected=false;
        if (listener != null)
        {
            listener.onClosed(webSocket, code, reason);
        }
        super.onClosed(webSocket, code, reason);
    }

    /**
     * Text and binary frames arrive through separate methods; onOpen has no counterpart, so an
     * open is seen only through the flag.
     */
    public interface SocketEventListener
    {
        void onMessage(WebSocket webSocket, String text);
        void onFailure(WebSocket webSocket, Throwable t, Response response);
        void onBytes(WebSocket webSocket, okio.ByteString bytes);
        void onClosing(WebSocket webSocket, int code, String reason);
        void onClosed(WebSocket webSocket, int code, String reason);
    }
}
