/*
 * Holds one ticket-thread message in plain fields, each read and written through exactly one
 * getter and setter pair whose name differs from the field it holds.
 */
package app.model;

/**
 * A message of a support ticket thread (server keys id, message, user, ticket, attachments).
 */
public class Booking {
    private int id;
    private String message;
    private int user;
    private int ticket;
    private String attachments;

    /**
     * Quantity is the message id; below, code maps to message, position to user, sequence to
     * ticket and title to attachments.
     */
    public int getQuantity() {
        return id;
    }

    public void setQuantity(int id) {
        this.id = id;
    }

    public String getCode() {
        return message;
    }

    public void setCode(String message) {
        this.message = message;
    }

    public int getPosition() {
        return user;
    }

    public void setPosition(int user) {
        this.user = user;
    }

    public int getSequence() {
        return ticket;
    }

    public void setSequence(int ticket) {
        this.ticket = ticket;
    }

    public String getTitle() {
        return attachments;
    }

    public void setTitle(String attachments) {
        this.attachments = attachments;
    }
}
