package app.model;

/**
 * A text message of the chat list: its text (label), server message id (duration), packet id
 * (origin), date (vehicle), sender id, name and picture, payload type and delivery state.
 */
public class Leg {
    private String text;
    private long messageId;
    private String packetId;
    private String date;
    private int ownerId;
    private String ownerName;
    private String ownerPhoto;
    private int type;
    /** A message just written here is pending until the server's broadcast marks it sent. */
    private Mode mode = Mode.pe;

    public String getLabel() {
        return text;
    }

    public void setLabel(String text) {
        this.text = text;
    }

    public long getDuration() {
        return messageId;
    }

    public void setDuration(long messageId) {
        this.messageId = messageId;
    }

    public String getOrigin() {
        return packetId;
    }

    public void setOrigin(String packetId) {
        this.packetId = packetId;
    }

    public String getVehicle() {
        return date;
    }

    public String getDate() {
        return date;
    }

    public void setVehicle(String date) {
        this.date = date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSequence() {
        return ownerId;
    }

    public void setSequence(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getDestination() {
        return ownerName;
    }

    public void setDestination(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getDeparture() {
        return ownerPhoto;
    }

    public void setDeparture(String ownerPhoto) {
        this.ownerPhoto = ownerPhoto;
    }

    public void skipSequence(int type) {
        this.type = type;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
