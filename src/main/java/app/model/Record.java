package app.model;

/**
 * The values of an outgoing chat packet: packet id (author), room id (summary), message text
 * (title), message id (timestamp), user id (revision), add or delete membership (locked or
 * deleted), admin and owner flags (archived, published) and a new room's title (source). Message
 * id and user id are -1 until set.
 */
public class Record {
    private String packetId;
    private String roomId;
    private String message;
    private long messageId = -1;
    private int userId = -1;
    private boolean add;
    private boolean delete;
    private boolean admin;
    private boolean owner;
    private String roomTitle;

    public String getAuthor() {
        return packetId;
    }

    public void setAuthor(String packetId) {
        this.packetId = packetId;
    }

    public String getSummary() {
        return roomId;
    }

    public void setSummary(String roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return message;
    }

    public void setTitle(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return messageId;
    }

    public void setTimestamp(long messageId) {
        this.messageId = messageId;
    }

    public int getRevision() {
        return userId;
    }

    public void setRevision(int userId) {
        this.userId = userId;
    }

    public boolean isLocked() {
        return add;
    }

    public void setLocked(boolean add) {
        this.add = add;
    }

    public boolean isDeleted() {
        return delete;
    }

    public boolean isArchived() {
        return admin;
    }

    public boolean isPublished() {
        return owner;
    }

    public String getSource() {
        return roomTitle;
    }

    public void setSource(String roomTitle) {
        this.roomTitle = roomTitle;
    }
}
