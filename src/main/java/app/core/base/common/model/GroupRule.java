package app.core.base.common.model;

/**
 * One group policy entry (server keys id, group, policy): the rule "policy" belongs to the group
 * "group".
 */
public class GroupRule {
    private int group;
    private int policy;

    public int getGroupId() {
        return group;
    }

    public int getRuleId() {
        return policy;
    }
}
