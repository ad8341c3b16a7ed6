/*
 * Three callbacks: a user scroll, an unlock, and a touch on the unlock.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.indicator;

public interface IndicatorListener {
    void onUserScroll();

    void onUnlock();

    void onUnlockTouch();
}
