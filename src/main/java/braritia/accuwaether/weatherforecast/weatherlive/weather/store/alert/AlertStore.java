/*
 * Adds nothing to ObserverStore; screens register here and receive its refresh calls.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store.alert;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class AlertStore extends ObserverStore {
}
