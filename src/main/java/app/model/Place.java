package app.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A province or city of the city picker (keys id, name, province, lat, lon).
 */
public class Place {
    private int id;
    private String name;
    private int province;
    private LatLng location;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return id;
    }

    public void setIndex(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void markIndex(int province) {
        this.province = province;
    }

    public void markLocation(LatLng location) {
        this.location = location;
    }
}
