package app.callback;

/**
 * Told when the subscription request has come back.
 */
public interface SubscribeCallback {
    void onSubscribed();
}
