package app.model;

/**
 * One weather forecast entry (server keys status, temp, humidity, wind_speed, wind_deg, icon,
 * reference_time). The width is the temperature, the height the wind speed, the unit the icon URL
 * and the label the forecast time.
 */
public class Bounds {
    private String status;
    private double temp;
    private int humidity;
    private double wind_speed;
    private int wind_deg;
    private String icon;
    private String reference_time;

    public void noteUnit(String status) {
        this.status = status;
    }

    public double getWidth() {
        return temp;
    }

    public void setWidth(double temp) {
        this.temp = temp;
    }

    public void noteWidth(int humidity) {
        this.humidity = humidity;
    }

    public double getHeight() {
        return wind_speed;
    }

    public void setHeight(double windSpeed) {
        this.wind_speed = windSpeed;
    }

    public void noteHeight(int windDeg) {
        this.wind_deg = windDeg;
    }

    public String getUnit() {
        return icon;
    }

    public void setUnit(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return reference_time;
    }

    public void setLabel(String referenceTime) {
        this.reference_time = referenceTime;
    }
}
