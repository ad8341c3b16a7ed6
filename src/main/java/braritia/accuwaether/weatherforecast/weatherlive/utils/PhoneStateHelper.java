/*
 * Gives one lazily created shared instance; each check asks ContextCompat at call time, so a grant
 * or revoke since the last call is seen.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the runtime permissions for location and phone state are granted.
 */
public class PhoneStateHelper {
    private static PhoneStateHelper instance;

    /**
     * Synchronized so two first calls on different threads cannot each create an instance.
     */
    public static synchronized PhoneStateHelper getInstance() {
        if (instance == null) {
            instance = new PhoneStateHelper();
        }
        return instance;
    }

    public boolean hasLocationPermission(Context context) {
        // Either precision counts as location access.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean isPhoneStateAvailable(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    private boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
