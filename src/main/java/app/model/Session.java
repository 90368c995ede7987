package app.model;

/**
 * A friend request, read from the server's request list: the other user's id, full name (token),
 * username (user agent) and picture (IP address), and whether the request is still pending on
 * their side (active).
 */
public class Session {
    private int user;
    private String fullname;
    private String username;
    private String profile_image;
    private boolean active;

    public int getUserId() {
        return user;
    }

    public String getToken() {
        return fullname;
    }

    public String getUserAgent() {
        return username;
    }

    public String getIpAddress() {
        return profile_image;
    }

    public boolean isActive() {
        return active;
    }
}
