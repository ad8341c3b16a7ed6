package braritia.accuwaether.weatherforecast.weatherlive;

public class AppConfig {
    /**
     * Ads are not rebuilt, so no banner is shown.
     */
    public static final boolean SHOW_ADS = false;
    /**
     * Base address of the forecast and IP-location services: the stand-in of stubs/server on this
     * machine.
     */
    public static String BASE_URL = "http://127.0.0.1:8765/";
}
