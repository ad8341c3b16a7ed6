/*
 * Adds nothing to ObserverStore; its registered screens get updateTime on refresh.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store.cache;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class WeatherCacheStore extends ObserverStore {
}
