package app.model;

/**
 * A favourite trip entry (server keys id, travel, user): start is the trip id, end the
 * favourite's own id.
 */
public class Range {
    private int travel;
    private int id;
    private int user;

    public int getStart() {
        return travel;
    }

    public void setStart(int travel) {
        this.travel = travel;
    }

    public int getEnd() {
        return id;
    }

    public void setEnd(int id) {
        this.id = id;
    }

    public void noteSpan(int user) {
        this.user = user;
    }
}
