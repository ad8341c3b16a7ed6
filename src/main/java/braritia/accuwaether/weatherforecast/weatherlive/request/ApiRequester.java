/*
 * Sends GET requests through the application's shared Volley queue and hands the response text to
 * a callback or listener. Each method builds a StringRequest whose parseNetworkResponse turns the
 * raw bytes into a UTF-8 string, turns caching off, optionally cancels earlier requests under the
 * same tag, then enqueues it. The first three methods run the body through
 * WeatherUtils.decodeResponse and allow one 5-second attempt with no retries. They differ in how
 * they report: a ResponseCallback with a success flag, or a RequestListener with a RequestTag and
 * numeric error codes. requestWithContext skips decoding and keeps the queue's default retry
 * policy.
 */
package braritia.accuwaether.weatherforecast.weatherlive.request;

import braritia.accuwaether.weatherforecast.weatherlive.BaseApplication;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.utility.DebugLog;

public class ApiRequester {
    /**
     * On success, a null decoded text is replaced by "", so the callback always gets a string. On
     * failure, the VolleyError object itself is passed as the result, not a message.
     */
    public void requestText(String url, String tag, boolean deleteRequestCache, ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String responseText = WeatherUtils.decodeResponse(response);
                        // Logs the full decoded body on every success.
                        DebugLog.logd("response: " + responseText);
                        if (callback != null)
                            callback.onResult(true, responseText == null ? "" : responseText);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null)
                    callback.onResult(false, volleyError);
            }
        }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Runs on Volley's network thread; parseCacheHeaders builds a cache entry from
                    // the response headers, and any exception here yields null.
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // A 5000 ms timeout, zero retries and backoff 0 give a single attempt, which fails with
        // TimeoutError after 5 seconds without a response.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        // The response is neither read from nor written to Volley's cache.
        stringRequest.setShouldCache(false);
        try {
            // cancelAll drops requests still queued or in flight under this tag, and cancelled
            // Volley requests deliver nothing, so only the newest request with that tag reports.
            // Any exception while enqueueing is swallowed, so the caller then gets no callback at
            // all.
            if (deleteRequestCache) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }
    }

    public void requestWithListener(String url, String tag, boolean deleteRequestCache, RequestListener listener, final RequestTag requestTag) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String responseText = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + responseText);
                        if (listener != null)
                            listener.onSuccess(requestTag, responseText, "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("VolleyError", volleyError.toString());
                if (listener != null) {
                    // Maps error types to codes: timeout 408, no connection 201, auth failure 401,
                    // server 100, other network 102, parse 103. NoConnectionError is a subclass of
                    // NetworkError in Volley, so it must be tested before NetworkError or it would
                    // be reported as 102. An error of any other type calls no listener method.
                    if (volleyError instanceof TimeoutError)
                        listener.onError(requestTag, 408, "Network Error");
                    else if (volleyError instanceof com.android.volley.NoConnectionError)
                        listener.onError(requestTag, 201, "Network Error");
                    else if (volleyError instanceof com.android.volley.AuthFailureError)
                        listener.onError(requestTag, 401, "Network Error");
                    else if (volleyError instanceof ServerError)
                        listener.onError(requestTag, 100, "Network Error");
                    else if (volleyError instanceof NetworkError)
                        listener.onError(requestTag, 102, "Network Error");
                    else if (volleyError instanceof ParseError)
                        listener.onError(requestTag, 103, "Network Error");
                }
            }
        }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        stringRequest.setShouldCache(false);
        try {
            if (deleteRequestCache) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Behaves like requestWithListener, except that extraTag is passed back on success; errors are
     * reported without it.
     */
    public void requestWithListenerAndTag(String url, String tag, boolean deleteRequestCache, RequestListener listener, RequestTag requestTag, String extraTag) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String responseText = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + responseText);
                        if (listener != null)
                            listener.onSuccess(requestTag, responseText, extraTag);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("VolleyError", volleyError.toString());
                if (listener != null) {
                    // Same mapping and order as in requestWithListener.
                    if (volleyError instanceof TimeoutError)
                        listener.onError(requestTag, 408, "Network Error");
                    else if (volleyError instanceof com.android.volley.NoConnectionError)
                        listener.onError(requestTag, 201, "Network Error");
                    else if (volleyError instanceof com.android.volley.AuthFailureError)
                        listener.onError(requestTag, 401, "Network Error");
                    else if (volleyError instanceof ServerError)
                        listener.onError(requestTag, 100, "Network Error");
                    else if (volleyError instanceof NetworkError)
                        listener.onError(requestTag, 102, "Network Error");
                    else if (volleyError instanceof ParseError)
                        listener.onError(requestTag, 103, "Network Error");
                }
            }
        }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        stringRequest.setShouldCache(false);
        try {
            if (deleteRequestCache) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Reports success only for a non-null, non-empty body, passed as is without decoding; an empty
     * body is reported as a failure with "Server error".
     */
    public void requestWithContext(Context context, String url, String tag, boolean deleteRequestCache, ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (response != null && !response.isEmpty()) {
                            if (callback != null)
                                callback.onResult(true, response);
                        } else if (callback != null)
                            callback.onResult(false, "Server error");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null)
                    callback.onResult(false, String.valueOf(volleyError));
            }
        }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // No retry policy is set, so the queue's default timeout and retries apply.
        stringRequest.setShouldCache(false);
        try {
            if (deleteRequestCache) BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            // As in the other methods, a failed enqueue is swallowed, and no callback follows.
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception ignored) {
        }
    }
}
