/*
 * Adds nothing to ObserverStore; registering and refresh behave exactly as there.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store.current;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class CurrentWeatherStore extends ObserverStore {
}
