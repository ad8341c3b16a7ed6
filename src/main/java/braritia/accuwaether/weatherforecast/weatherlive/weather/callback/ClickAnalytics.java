/*
 * Declares no methods; implementing it adds only the type.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.callback;

public interface ClickAnalytics {
}
