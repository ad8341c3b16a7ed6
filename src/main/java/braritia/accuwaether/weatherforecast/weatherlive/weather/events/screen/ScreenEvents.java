/*
 * Called by ObserverStore.refresh so a registered screen redraws its shown times.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.events.screen;

public interface ScreenEvents {
    void updateTime();
}
