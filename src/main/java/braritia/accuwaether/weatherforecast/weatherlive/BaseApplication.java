/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * reach it. It also owns one Volley request queue that every request added through
 * addToRequestQueue shares.
 */
package braritia.accuwaether.weatherforecast.weatherlive;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The one request queue of the app, made on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        // The method is synchronized, so first calls made at the same time still build only one
        // queue. The queue uses the application context, so it does not hold on to an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
