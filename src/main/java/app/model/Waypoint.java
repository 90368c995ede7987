package app.model;

/**
 * A rating criterion (server keys id or category_id, title or category_name, rating) and the
 * score given in it, from 0 to 5.
 */
public class Waypoint {
    private int order;
    private String label;
    private float weight;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
