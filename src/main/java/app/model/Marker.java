package app.model;

/**
 * A voice message of the chat list.
 */
public class Marker {
}
