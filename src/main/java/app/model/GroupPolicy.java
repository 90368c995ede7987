package app.model;

/**
 * A group policy entry (server keys id, group, policy).
 */
public class GroupPolicy {
    private int id;
    private int group;
    private int policy;

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(int group) {
        this.group = group;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
}
