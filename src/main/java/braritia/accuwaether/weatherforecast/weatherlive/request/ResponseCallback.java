/*
 * A one-method callback that reports success, with an untyped result for the caller to cast.
 */
package braritia.accuwaether.weatherforecast.weatherlive.request;

public interface ResponseCallback {
    void onResult(boolean success, Object result);
}
