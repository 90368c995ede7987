package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A privacy group (server keys id, name, members). It goes through Gson to the group editor,
 * which reads it as app.core.base.common.model.PrivacyGroup, so the fields carry those keys.
 */
public class Group2 {
    private int id;
    private String name;
    private ArrayList<Profile> members;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Profile> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Profile> members) {
        this.members = members;
    }
}
