/*
 * Has no setters, so its values can only be filled by reflection when the answer is read in. A
 * coordinate missing from the answer reads as 0.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models;

/**
 * The IP-location service's answer.
 */
public class LocationNetwork {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
