package app.core.base.common.model;

/**
 * A user as handed over in JSON (Gson). The field names are those of app.model.Profile, so a
 * Profile serialized by one screen is read here by another.
 */
public class User {
    private int id;
    private String fullname;
    private String username;
    private String profile_image;

    public int getId() {
        return id;
    }

    public String getName() {
        return fullname;
    }

    public String getUsername() {
        return username;
    }

    public String getImageUrl() {
        return profile_image;
    }
}
