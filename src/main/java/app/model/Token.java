package app.model;

/**
 * A trip comment (server keys text, user, date, and id or trip): the text is the value and the
 * writer's user id the length.
 */
public class Token {
    private String text;
    private int user;
    private String date;
    private int ref;

    public String getValue() {
        return text;
    }

    public void setValue(String text) {
        this.text = text;
    }

    public int getLength() {
        return user;
    }

    public void setLength(int user) {
        this.user = user;
    }

    public void skipValue(String date) {
        this.date = date;
    }

    public void skipLength(int ref) {
        this.ref = ref;
    }
}
