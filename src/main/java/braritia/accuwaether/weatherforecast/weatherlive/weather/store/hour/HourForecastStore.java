/*
 * Adds nothing to ObserverStore; screens register here and receive its refresh calls.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store.hour;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class HourForecastStore extends ObserverStore {
}
