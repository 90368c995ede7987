package app.model;

/**
 * A user paired with one of the privacy groups, for the group check list.
 */
public class UserGroupEntry {
    private Group2 group;
    private Profile user;

    public Group2 getGroup() {
        return group;
    }

    public Profile getUser() {
        return user;
    }
}
