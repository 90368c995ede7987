package app.core.base.common.model;

import java.util.List;

/**
 * A privacy group as handed over in JSON (Gson). The field names are those of app.model.Group2.
 */
public class PrivacyGroup {
    private int id;
    private String name;
    private List<User> members;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<User> getMembers() {
        return members;
    }
}
