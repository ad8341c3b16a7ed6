package braritia.accuwaether.weatherforecast.weatherlive.weather.callback;

import android.view.View;

/**
 * Handles a tap on a button of a weather page, by the button's id.
 */
public interface ActionHandler {
    void handleClick(View view, boolean userAction);
}
