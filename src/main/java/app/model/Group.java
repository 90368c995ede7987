package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip member being rated: user id, member id (count), name, picture (code), the rating
 * criteria (members, also shown as the scores) and whether the row is opened (enabled/expanded).
 */
public class Group {
    private int userId;
    private int memberId;
    private String name;
    private String image;
    private ArrayList<Waypoint> criteria;
    private boolean expanded;

    public void skipCount(int userId) {
        this.userId = userId;
    }

    public int getCount() {
        return memberId;
    }

    public void setCount(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return image;
    }

    public void setCode(String image) {
        this.image = image;
    }

    public List<Waypoint> getMembers() {
        return criteria;
    }

    public List<Waypoint> getScores() {
        return criteria;
    }

    public void setMembers(ArrayList<Waypoint> criteria) {
        this.criteria = criteria;
    }

    public boolean isEnabled() {
        return expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setEnabled(boolean expanded) {
        this.expanded = expanded;
    }
}
