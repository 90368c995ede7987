package app.model;

/**
 * A trip member in the add-cost screen: member id (name), display name (email), share (level)
 * and whether the member takes part in the cost (verified, shown as selected).
 */
public class Account {
    private String name;
    private String email;
    private int level;
    private boolean verified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isSelected() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
