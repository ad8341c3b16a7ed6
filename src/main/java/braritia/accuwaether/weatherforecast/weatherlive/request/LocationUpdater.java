package braritia.accuwaether.weatherforecast.weatherlive.request;

import braritia.accuwaether.weatherforecast.weatherlive.AppConfig;

import android.content.Context;

/**
 * Asks the IP-location service where this device is; the answer reaches the listener with the tag
 * CURRENT_LOCATION_IP.
 */
public class LocationUpdater {
    private RequestListener listener;

    public LocationUpdater(RequestListener listener) {
        this.listener = listener;
    }

    public void requestCurrentLocation(Context context) {
        new ApiRequester().requestWithListener(AppConfig.BASE_URL + "ip", RequestTag.CURRENT_LOCATION_IP.toString(), true, listener, RequestTag.CURRENT_LOCATION_IP);
    }
}
