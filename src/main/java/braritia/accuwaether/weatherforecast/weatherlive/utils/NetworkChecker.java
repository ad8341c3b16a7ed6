/*
 * Keeps a context from construction so callers can check connectivity without passing one each
 * time.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import android.content.Context;

import com.utility.UtilsLib;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return UtilsLib.isNetworkConnect(context);
    }
}
