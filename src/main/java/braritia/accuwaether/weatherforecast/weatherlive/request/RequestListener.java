/*
 * Receives the outcome of a request, and the RequestTag says which kind of request ended.
 */
package braritia.accuwaether.weatherforecast.weatherlive.request;

public interface RequestListener {
    void onSuccess(RequestTag tag, String response, String extra);

    void onError(RequestTag tag, int code, String message);
}
