/*
 * Lets a view follow its host's start, resume, pause and stop calls.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather.events.lifecycle;

public interface ViewLifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
