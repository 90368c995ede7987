package app.model;

/**
 * The form fields of a scrapbook content or GPX upload. ScrapBookApi hands it to the multipart
 * builder, which turns it into fields through Gson, so the field names are the form keys; unset
 * fields are left out.
 */
public class Recorder {
    private Integer member;
    private Integer trip;
    private String text;
    private String title;
    private String date;
    private Boolean is_default;
    private Boolean is_text;
    private Boolean is_image;
    private Boolean is_video;
    private Boolean is_audio;

    public void setMemberId(int member) {
        this.member = member;
    }

    public void setGpxMemberId(int member) {
        this.member = member;
    }

    public void setTripId(Integer trip) {
        this.trip = trip;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDefault(boolean isDefault) {
        this.is_default = isDefault;
    }

    public void setIsText(boolean isText) {
        this.is_text = isText;
    }

    public void setIsImage(boolean isImage) {
        this.is_image = isImage;
    }

    public void setIsVideo(boolean isVideo) {
        this.is_video = isVideo;
    }

    public void setIsAudio(boolean isAudio) {
        this.is_audio = isAudio;
    }
}
