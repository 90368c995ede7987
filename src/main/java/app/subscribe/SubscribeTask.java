/*
 * One-method interface whose implementers carry out a subscription in subscribe().
 */
package app.subscribe;

public interface SubscribeTask {
    void subscribe();
}
