package app.model;

/**
 * A chat room (server keys title, uuid, creation_date, member_count, unread_count, pic). It goes
 * through Gson from the room list to the chat screen, so the fields carry those keys.
 */
public class Passenger {
    private String title;
    private String uuid;
    private String creation_date;
    private int member_count;
    private int unread_count;
    private String pic;

    public String getFirstName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setFirstName(String title) {
        this.title = title;
    }

    public String getRoomId() {
        return uuid;
    }

    public void setLastName(String uuid) {
        this.uuid = uuid;
    }

    public void noteName(String creationDate) {
        this.creation_date = creationDate;
    }

    public void noteAge(int memberCount) {
        this.member_count = memberCount;
    }

    public int getAge() {
        return unread_count;
    }

    public void setAge(int unreadCount) {
        this.unread_count = unreadCount;
    }

    public String getEmail() {
        return pic;
    }

    public void setEmail(String pic) {
        this.pic = pic;
    }
}
