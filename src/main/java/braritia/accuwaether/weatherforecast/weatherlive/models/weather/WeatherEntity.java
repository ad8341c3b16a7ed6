/*
 * The whole forecast for one place: the current weather plus the hourly and daily lists.
 * updatedTime and addressFormatted are the only fields with setters, so they can be stamped after
 * the rest has been read in.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models.weather;

import java.util.ArrayList;

/**
 * A forecast as the forecast service sends it: temperatures in °F, wind in mph, precipitation in
 * inches, pressure in mbar, times in epoch seconds and the zone offset in hours.
 */
public class WeatherEntity {
    private double latitude;
    private double longitude;
    private String timezone;
    /**
     * Kept as text, so a caller that needs the number must parse it.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Stays 0 until setUpdatedTime is called.
     */
    private long updatedTime;
    private String addressFormatted;

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public static class Hourly {
        /**
         * Starts as an empty list, so an Hourly made without data gives no rows instead of null.
         */
        private ArrayList<DataHour> data = new ArrayList<>();

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily {
        /**
         * Has the same empty default as Hourly's list.
         */
        private ArrayList<DataDay> data = new ArrayList<>();

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
