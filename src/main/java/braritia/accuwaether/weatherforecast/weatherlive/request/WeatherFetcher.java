package braritia.accuwaether.weatherforecast.weatherlive.request;

import braritia.accuwaether.weatherforecast.weatherlive.AppConfig;

/**
 * Requests the forecast for coordinates and hands the answer on with the address key it was asked
 * for; a failure is handed on with the number of failures in a row instead of an error code.
 */
public class WeatherFetcher {
    private RequestTag tag;
    private RequestListener listener;
    private String addressId;
    private int failureTimes = 0;

    public WeatherFetcher(RequestTag tag, RequestListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public WeatherFetcher(RequestListener listener) {
        this(RequestTag.WEATHER_REQUEST, listener);
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * A time of 0 asks for the weather now; any other time is in epoch seconds.
     */
    public void requestWeather(double latitude, double longitude, long time) {
        final String requestAddressId = addressId;
        String url = AppConfig.BASE_URL + "forecast/" + latitude + "," + longitude + (time == 0 ? "" : "," + time);
        new ApiRequester().requestWithListener(url, tag.toString(), false, new RequestListener() {
            @Override
            public void onSuccess(RequestTag tag, String response, String extra) {
                failureTimes = 0;
                listener.onSuccess(tag, response, requestAddressId);
            }

            @Override
            public void onError(RequestTag tag, int code, String message) {
                failureTimes++;
                listener.onError(tag, failureTimes, requestAddressId);
            }
        }, tag);
    }
}
