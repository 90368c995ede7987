package app.chat;

import co.zaldefen.app.bayaar.utilities.App;

import k.c0;
import k.g0;
import k.h0;

/**
 * Forwards socket events to one SocketEventListener and keeps App.socketConnected in step: set on
 * open, cleared on failure and on close.
 */
public class ForwardingSocketListener extends h0
{

    public SocketEventListener listener;
    public ForwardingSocketListener(SocketEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * This is the only place that sets socketConnected, and ChatMessenger waits on it before
     * resending.
     */
    @Override
    public void a(g0 webSocket, c0 response) {
        App.socketConnected=true;
        super.a(webSocket, response);
    }

    @Override
    public void b(g0 webSocket, int code, String reason) {
        if (listener != null)
        {
            listener.onClosing(webSocket, code, reason);
        }

        super.b(webSocket, code, reason);
    }

    @Override
    public void a(g0 webSocket, String text) {
        // Text reaches the base class before the listener, while bytes go to the listener first.
        super.a(webSocket, text);

        if (listener != null)
        {
            listener.onMessage(webSocket, text);
        }
    }

    @Override
    public void a(g0 webSocket, l.f_2 bytes) {
        if (listener != null)
        {
            listener.onBytes(webSocket, bytes);
        }
        super.a(webSocket, bytes);
    }

    @Override
    public void a(g0 webSocket, Throwable t, c0 response) {
        // socketConnected is still true while onFailure runs and is cleared only after the
        // listener returns.
        if (listener != null)
        {
            listener.onFailure(webSocket, t, response);
        }
        App.socketConnected=false;

        super.a(webSocket, t, response);
    }

    @Override
    public void a(g0 webSocket, int code, String reason) {
        // Here the flag is cleared before onClosed, so the listener already sees it false.
        App.socketConnected=false;
        if (listener != null)
        {
            listener.onClosed(webSocket, code, reason);
        }
        super.a(webSocket, code, reason);
    }

    public interface SocketEventListener
    {
        void onMessage(g0 webSocket, String text);
        void onFailure(g0 webSocket, Throwable t, c0 response);
        void onBytes(g0 webSocket, l.f_2 bytes);
        void onClosing(g0 webSocket, int code, String reason);
        void onClosed(g0 webSocket, int code, String reason);
    }
}
