package app.model;

/**
 * A privacy rule (server keys id, name, description) with its checked state.
 */
public class Config {
    private int id;
    private String name;
    private String description;
    private boolean checked;

    public void setLevel(int id) {
        this.id = id;
    }

    public String getTitle() {
        return name;
    }

    public void setLabel(String name) {
        this.name = name;
    }

    public void setTag(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }
}
