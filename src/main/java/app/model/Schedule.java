/*
 * Holds a support ticket as five plain fields, each reached through accessors whose names do not
 * match the field they touch.
 */
package app.model;

/**
 * A support ticket (server keys id, title, user, date_created, status).
 */
public class Schedule {
    private int id;
    private String title;
    private int user;
    private String dateCreated;
    private int status;

    public int getId() {
        return id;
    }

    /**
     * setHour sets the ticket id that getId reads back.
     */
    public void setHour(int id) {
        this.id = id;
    }

    public String getVenue() {
        return title;
    }

    public void setVenue(String title) {
        this.title = title;
    }

    /**
     * getDuration returns the user id and getMinute the status; neither is a time.
     */
    public int getDuration() {
        return user;
    }

    public void setDuration(int user) {
        this.user = user;
    }

    public String getNote() {
        return dateCreated;
    }

    public void setNote(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getMinute() {
        return status;
    }

    public void setMinute(int status) {
        this.status = status;
    }
}
