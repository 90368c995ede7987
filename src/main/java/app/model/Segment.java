package app.model;

/**
 * One media item of a scrapbook entry, from the local database or the server's content list.
 * Its path is also its URL (getPath/getKind/getUrl), and its media type (2 audio, 4 image,
 * 5 video) is getMediaType/getLength/getType.
 */
public class Segment {
    private int id;
    private int postNumber;
    private String tripId;
    private String date;
    private String path;
    private int mediaType;

    public void setId(int id) {
        this.id = id;
    }

    public int getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(int postNumber) {
        this.postNumber = postNumber;
    }

    public void setIndex(int postNumber) {
        this.postNumber = postNumber;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void skipIndex(String tripId) {
        this.tripId = tripId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void skipKind(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getKind() {
        return path;
    }

    public String getUrl() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setKind(String path) {
        this.path = path;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getLength() {
        return mediaType;
    }

    public int getType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setLength(int mediaType) {
        this.mediaType = mediaType;
    }
}
