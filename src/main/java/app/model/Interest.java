package app.model;

/**
 * An interest (server keys id, name, parent_interest, image). It travels inside a Profile, so the
 * field names are the JSON keys. The name is also shown as the title, and selected is shown as
 * the check mark.
 */
public class Interest {
    private int id;
    private String name;
    private String parent_interest;
    private String image;
    private boolean selected;
    private boolean loading;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentInterest(String parentInterest) {
        this.parent_interest = parentInterest;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
