/*
 * Single-method callback with no arguments, invoked through onComplete.
 */
package app.chat.listeners;

public interface CompleteListener {
    void onComplete();
}
