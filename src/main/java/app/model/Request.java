package app.model;

/**
 * A chat packet waiting for the server's answer: its packet id (title), the server message id
 * once known (priority), the user it concerns, the list index it was added at and when it was
 * sent.
 */
public class Request {
    private String packetId;
    private int messageId;
    private Profile profile;
    private int index;
    private long time;

    public String getTitle() {
        return packetId;
    }

    public void setTitle(String packetId) {
        this.packetId = packetId;
    }

    public int getPriority() {
        return messageId;
    }

    public void setPriority(int messageId) {
        this.messageId = messageId;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void logPriority(int index) {
        this.index = index;
    }

    public void logSize(long time) {
        this.time = time;
    }
}
