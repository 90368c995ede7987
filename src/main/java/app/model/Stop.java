package app.model;

/**
 * An image message of the chat list: the image path, the sender id, the caption and the upload
 * progress.
 */
public class Stop {
    private String path;
    private int senderId;
    private String caption;
    private int progress;

    public String getCity() {
        return path;
    }

    public int getIndex() {
        return senderId;
    }

    public String getLabel() {
        return caption;
    }

    public int getZone() {
        return progress;
    }
}
