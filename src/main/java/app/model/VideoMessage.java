package app.model;

/**
 * A video message of the chat list: its caption, video path, upload progress and sender.
 */
public class VideoMessage {
    private String message;
    private String path;
    private int progress;
    private String sender;

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public int getProgress() {
        return progress;
    }

    public String getSender() {
        return sender;
    }
}
