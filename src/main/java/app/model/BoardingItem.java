package app.model;

/**
 * One boarding page: its image address and its text. It goes through Gson from the splash screen
 * to the boarding screen, so the fields carry the server keys (image, value).
 */
public class BoardingItem {
    private String image;
    private String value;

    public String getImageUrl() {
        return image;
    }

    public void setImageUrl(String image) {
        this.image = image;
    }

    public String getTitle() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
