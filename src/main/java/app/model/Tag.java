package app.model;

/**
 * A trip type (server keys id, name). getOrder/getId are the id and getLabel/getName the name;
 * custom types typed by the user have id 0.
 */
public class Tag {
    private int id;
    private String name;

    public int getOrder() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setOrder(int id) {
        this.id = id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
