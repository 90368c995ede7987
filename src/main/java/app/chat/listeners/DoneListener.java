/*
 * Single-method callback with no arguments or result, invoked through onDone.
 */
package app.chat.listeners;

public interface DoneListener {
    void onDone();
}
