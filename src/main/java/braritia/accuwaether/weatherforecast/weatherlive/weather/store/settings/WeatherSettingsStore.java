/*
 * Adds nothing to ObserverStore; its registered screens get updateTime on refresh.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store.settings;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class WeatherSettingsStore extends ObserverStore {
}
