package app.model;

/**
 * A phone contact in the find-friends list: its name, phone number (notes), list position
 * (build), the user id when registered (major) and whether it is registered (stable).
 */
public class Release {
    private String name;
    private String phone;
    private int position;
    private int userId;
    private boolean registered;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return phone;
    }

    public void setNotes(String phone) {
        this.phone = phone;
    }

    public int getBuild() {
        return position;
    }

    public void setBuild(int position) {
        this.position = position;
    }

    public int getMajor() {
        return userId;
    }

    public void setMajor(int userId) {
        this.userId = userId;
    }

    public boolean isStable() {
        return registered;
    }

    public void setStable(boolean registered) {
        this.registered = registered;
    }
}
