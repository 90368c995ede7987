package app.model;

/**
 * An article's detail (server keys title, writer, content); the content is the HTML body.
 */
public class ContentItem {
    private String title;
    private String writer;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getWriter() {
        return writer;
    }

    public String getBody() {
        return content;
    }
}
