package app.model;

/**
 * An article of the home feed (server keys id, title, image, rate, category, writer,
 * voter_count, created_at, content). Its category (Event, News or Tips) is read as the name,
 * the title as the phone and the id as the rank.
 */
public class Contact {
    private int id;
    private String title;
    private String image;
    private double rate;
    private String category;
    private String writer;
    private long voterCount;
    private String createdAt;
    private String content;

    public int getRank() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getName() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setVoterCount(long voterCount) {
        this.voterCount = voterCount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
