package app.core.base.common.model;

/**
 * One privacy rule (server keys id, name); enabled marks the rules of the group being edited.
 */
public class PrivacyRule {
    private int id;
    private String name;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
