package app.model;

/**
 * An uploaded document (server keys id, name, doc_url, verified, create_date). It travels inside
 * a Profile, so the field names are the JSON keys. The name is shown as the title and doc_url as
 * the image.
 */
public class Document {
    private int id;
    private String name;
    private String doc_url;
    private boolean verified;
    private String create_date;
    private boolean loading;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return doc_url;
    }

    public void setDocUrl(String docUrl) {
        this.doc_url = docUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setCreateDate(String createDate) {
        this.create_date = createDate;
    }

    public boolean isLoading() {
        return loading;
    }
}
