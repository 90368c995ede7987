package app.core.base.common.model;

/**
 * One row of the add-friend-to-group screen: a privacy group and the user being placed in it.
 */
public class FriendGroupItem {
    private PrivacyGroup group;
    private User user;

    public PrivacyGroup getGroup() {
        return group;
    }

    public void setGroup(PrivacyGroup group) {
        this.group = group;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
