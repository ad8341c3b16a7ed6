package braritia.accuwaether.weatherforecast.weatherlive.weather.store.day;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.ObserverStore;

public class DayForecastStore extends ObserverStore {
    /**
     * The time format changed: the registered screens redraw their times.
     */
    public void refreshTimeFormat() {
        refresh();
    }
}
