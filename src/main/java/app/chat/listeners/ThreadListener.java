/*
 * Single-method callback that passes one Thread object to the implementer.
 */
package app.chat.listeners;

public interface ThreadListener {
    void onThread(Thread thread);
}
