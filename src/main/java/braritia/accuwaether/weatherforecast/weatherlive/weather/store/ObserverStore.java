/*
 * Holds observers in registration order without duplicates, compared by equals. refresh walks a
 * copy, so an observer may register or unregister during its updateTime call without a
 * ConcurrentModificationException.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.store;

import braritia.accuwaether.weatherforecast.weatherlive.weather.events.screen.ScreenEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered screens and tells each of them when the store refreshes.
 */
public class ObserverStore {
    private final List<ScreenEvents> observers = new ArrayList<>();

    public void register(ScreenEvents observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(ScreenEvents observer) {
        observers.remove(observer);
    }

    public void refresh() {
        for (ScreenEvents observer : new ArrayList<>(observers)) {
            observer.updateTime();
        }
    }
}
