package app.model;

/**
 * A place on the map (server keys id, place_id, title, lat, lng, creator, description, rate,
 * status, ptype). It goes through Gson between the scrapbook and the user-points map, so the
 * fields carry those keys. The title is also the name and label, lat and lng are also
 * latitude and longitude, rate is also the grade and rating, and ptype is the category and type.
 */
public class Place2 {
    private int id;
    private int place_id;
    private String title;
    private double lat;
    private double lng;
    private int creator;
    private String description;
    private float rate;
    private int status;
    private int ptype;
    private String add_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int placeId) {
        this.place_id = placeId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getLabel() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLongitude() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLongitude(double lng) {
        this.lng = lng;
    }

    public void setCreatorId(int creator) {
        this.creator = creator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getRate() {
        return rate;
    }

    public float getGrade() {
        return rate;
    }

    public float getRating() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setGrade(float rate) {
        this.rate = rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlaceType() {
        return ptype;
    }

    public int getCategoryId() {
        return ptype;
    }

    public void setPlaceType(int ptype) {
        this.ptype = ptype;
    }

    public void setType(int ptype) {
        this.ptype = ptype;
    }

    public void setAddTime(String addTime) {
        this.add_time = addTime;
    }
}
