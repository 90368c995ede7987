package app.model;

import java.util.ArrayList;

/**
 * One scrapbook entry, loaded from the local trip database or from the server's content list
 * (keys id, title, date, is_default, is_text, payload, is_image, is_video, is_audio). The two
 * sources use different accessor names for the same data: the date is getDate/getCode, the text
 * getText/getSummary and the media getMedia/getSegments. Entries sort by date.
 */
public class Journey implements Comparable<Journey> {
    private int id;
    private int contentId;
    private int postNumber;
    private String title;
    private String text;
    private String date;
    private String tripName;
    private String tripId;
    private ArrayList<Segment> media = new ArrayList<>();
    private boolean isDefault;
    private boolean isText;
    private boolean isImage;
    private boolean isVideo;
    private boolean isAudio;
    private boolean readOnly;
    private boolean active;

    @Override
    public int compareTo(Journey other) {
        return date.compareTo(other.date);
    }

    // local row id
    public void setId(int id) {
        this.id = id;
    }

    // the server content id
    public int getContentId() {
        return contentId;
    }

    public void setPosition(int contentId) {
        this.contentId = contentId;
    }

    // the post number; for server content, its id, so it is never 0
    public int getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(int postNumber) {
        this.postNumber = postNumber;
    }

    public void setSequence(int postNumber) {
        this.postNumber = postNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public String getSummary() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSummary(String text) {
        this.text = text;
    }

    // epoch milliseconds as text for local entries, the server date for server entries
    public String getDate() {
        return date;
    }

    public String getCode() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCode(String date) {
        this.date = date;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void reportTitle(String tripId) {
        this.tripId = tripId;
    }

    public ArrayList<Segment> getMedia() {
        return media;
    }

    public ArrayList<Segment> getSegments() {
        return media;
    }

    public void setMedia(ArrayList<Segment> media) {
        this.media = media;
    }

    public void setSegments(ArrayList<Segment> media) {
        this.media = media;
    }

    // the entry whose image is the trip's default picture
    public boolean isDefault() {
        return isDefault;
    }

    public boolean isVisible() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setVisible(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isText() {
        return isText;
    }

    public void setPinned(boolean isText) {
        this.isText = isText;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setSelected(boolean isImage) {
        this.isImage = isImage;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setStarred(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setHidden(boolean isAudio) {
        this.isAudio = isAudio;
    }

    public boolean isArchived() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Active entries are stored on the server (synced) or edited here; they can be removed and
    // are sent as updates.
    public boolean isActive() {
        return active;
    }

    public boolean isModified() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSynced(boolean active) {
        this.active = active;
    }
}
