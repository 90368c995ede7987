package app.model;

/**
 * The parameters of a subscription request.
 */
public class SubscriptionParams {
}
