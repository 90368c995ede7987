package app.model;

/**
 * A support ticket category (server keys id, title).
 */
public class Ticket {
    private int id;
    private String title;

    public int getAmount() {
        return id;
    }

    public void setAmount(int id) {
        this.id = id;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }
}
