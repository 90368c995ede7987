package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip destination (server keys place_id, lat, lng, title, mode, priority). It goes through
 * Gson (RouteStorage), so the fields carry those keys. The two trip editors use different names
 * for the same data: place_id is getIndex/setIndex(int)/getId/setId, the priority letter is
 * getSymbol/setSymbol/getPriority/setIndex(char), lat is getOffset/getLat and lng getSize/getLng.
 * Zones sort by their priority letter.
 */
public class Zone implements Comparable<Zone> {
    private int place_id;
    private double lat;
    private double lng;
    private String title;
    private String mode;
    private char priority;
    private boolean locked;
    private boolean selected;
    private ArrayList<Bounds> weather;

    @Override
    public int compareTo(Zone other) {
        return Character.compare(priority, other.priority);
    }

    public int getIndex() {
        return place_id;
    }

    public int getId() {
        return place_id;
    }

    public void setIndex(int placeId) {
        this.place_id = placeId;
    }

    public void setId(int placeId) {
        this.place_id = placeId;
    }

    public char getSymbol() {
        return priority;
    }

    public char getPriority() {
        return priority;
    }

    public void setSymbol(char priority) {
        this.priority = priority;
    }

    public void setIndex(char priority) {
        this.priority = priority;
    }

    public double getOffset() {
        return lat;
    }

    public double getLat() {
        return lat;
    }

    public void setOffset(double lat) {
        this.lat = lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getSize() {
        return lng;
    }

    public double getLng() {
        return lng;
    }

    public void setSize(double lng) {
        this.lng = lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public String getLabel() {
        return mode;
    }

    public String getMode() {
        return mode;
    }

    public void setLabel(String mode) {
        this.mode = mode;
    }

    // Locked (saved) zones are already linked to the trip on the server.
    public boolean isLocked() {
        return locked;
    }

    public boolean isSaved() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSaved(boolean saved) {
        this.locked = saved;
    }

    // The destination currently highlighted in the list.
    public boolean isVisible() {
        return selected;
    }

    public void setVisible(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Bounds> getBounds() {
        return weather;
    }

    public List<Bounds> getWeather() {
        return weather;
    }

    public void setBounds(ArrayList<Bounds> weather) {
        this.weather = weather;
    }

    public void setWeather(ArrayList<Bounds> weather) {
        this.weather = weather;
    }
}
