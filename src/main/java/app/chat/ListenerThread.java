/*
 * A thread whose subclass work runs in doWork, after which every registered ThreadListener is
 * told, even if doWork throws.
 */
package app.chat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.chat.listeners.ThreadListener;

public abstract class ListenerThread extends Thread {
    /**
     * A copy-on-write set lets listeners be added while notification runs and ignores a listener
     * added twice.
     */
    private final Set<ThreadListener> listeners
            = new CopyOnWriteArraySet<>();

    public abstract void doWork();

    public final void addListener(final ThreadListener listener) {
        listeners.add(listener);
    }

    private final void notifyListeners() {
        for (ThreadListener listener : listeners) {
            listener.onThread(this);
        }
    }

    @Override
    public final void run() {
        try {
            doWork();
        } finally {
            notifyListeners();
        }
    }
}
