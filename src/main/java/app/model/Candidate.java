package app.model;

/**
 * A checklist item (server keys id, item, ctype, ttype, member_id, member_name, status). It goes
 * through Gson between the trip and checklist screens, so the fields carry those keys. The id is
 * -1 until the server has stored the item; getRank/getId read it. The item text is
 * getName/getItem, ctype (the column) getWeight/getType, member_id getDepth/getMember, member_name
 * getTitle and status isSelected/getStatus. Items sort by column.
 */
public class Candidate implements Comparable<Candidate> {
    private int id = -1;
    private String item;
    private int ctype;
    private int ttype;
    private int member_id;
    private String member_name = "";
    private boolean status;
    private int priority;
    private int score;

    @Override
    public int compareTo(Candidate other) {
        return Integer.compare(ctype, other.ctype);
    }

    public int getRank() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setRank(int id) {
        this.id = id;
    }

    public String getName() {
        return item;
    }

    public String getItem() {
        return item;
    }

    public void setName(String item) {
        this.item = item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getWeight() {
        return ctype;
    }

    public int getType() {
        return ctype;
    }

    public void setWeight(int ctype) {
        this.ctype = ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public int getDepth() {
        return member_id;
    }

    public int getMember() {
        return member_id;
    }

    public void setDepth(int memberId) {
        this.member_id = memberId;
    }

    public void setMember(int memberId) {
        this.member_id = memberId;
    }

    public String getTitle() {
        return member_name;
    }

    public void setTitle(String memberName) {
        this.member_name = memberName;
    }

    public void setMemberName(String memberName) {
        this.member_name = memberName;
    }

    public boolean isSelected() {
        return status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setSelected(boolean status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
