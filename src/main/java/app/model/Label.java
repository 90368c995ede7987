package app.model;

/**
 * A checklist column type (server keys id, title). Its id is the position that checklist items
 * carry as their weight, and its title is the column's text.
 */
public class Label {
    private int id;
    private String title;

    public int getPosition() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int id) {
        this.id = id;
    }

    public String getText() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String title) {
        this.title = title;
    }
}
