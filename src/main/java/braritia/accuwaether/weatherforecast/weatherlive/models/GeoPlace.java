package braritia.accuwaether.weatherforecast.weatherlive.models;

/**
 * A reverse-geocoded place, keyed by its coordinates rounded to four decimals.
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
