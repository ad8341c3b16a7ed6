/*
 * Names each kind of request. Its toString also serves as the queue tag.
 */
package braritia.accuwaether.weatherforecast.weatherlive.request;

public enum RequestTag {
    WEATHER_REQUEST, CURRENT_LOCATION_IP, NOTIFI_WEATHER
}
