/*
 * Runs as queued background work. After the permission check, it takes the newest last-known fix
 * and sends it to FetchAddressIntentService with a ResultReceiver. On a found address it saves the
 * current Address and queues WidgetService with it. No fresh fix is requested, so nothing happens
 * when no provider has a stored fix.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Geometry;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Location;
import braritia.accuwaether.weatherforecast.weatherlive.utils.PhoneStateHelper;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;

/**
 * Takes the device's last known location, has FetchAddressIntentService name it, saves it as the
 * current address and has the widgets show its weather.
 */
public class LocationService extends JobIntentService {
    /**
     * Every call uses the same job id, so all the work lines up on one JobIntentService.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, LocationService.class, 103401, intent);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    protected void onHandleWork(Intent intent) {
        // Without permission the work ends quietly. getLastKnownLocation throws a
        // SecurityException when permission is missing, which is also why the lint warning is
        // suppressed.
        if (!PhoneStateHelper.getInstance().hasLocationPermission(this)) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = null;
        // getProviders(true) lists only enabled providers. The loop keeps the fix with the latest
        // time, so a network fix taken after a GPS fix wins.
        for (String provider : locationManager.getProviders(true)) {
            android.location.Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            return;
        }
        final Context context = getApplicationContext();
        // A final copy is needed because the anonymous receiver reads it later.
        final android.location.Location found = location;
        startService(new Intent(this, FetchAddressIntentService.class)
                .putExtra("braritia.accuwaether.weatherforecast.weatherlive.LOCATION_DATA_EXTRA", location)
                .putExtra("braritia.accuwaether.weatherforecast.weatherlive.RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only result code 0 counts as a found address. Any other code drops the
                        // result, and nothing is saved.
                        if (resultCode != 0) {
                            return;
                        }
                        Address address = new Address();
                        address.isCurrentAddress = true;
                        address.setFormatted_address(resultData.getString("braritia.accuwaether.weatherforecast.weatherlive.RESULT_DATA_KEY"));
                        address.setGeometry(new Geometry(new Location(found.getLatitude(), found.getLongitude())));
                        // Saved before the widget work is queued, so getAddressList already
                        // returns this address for the current entry.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        WidgetService.enqueueWork(context, new Intent()
                                .putExtra("braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH", "braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH")
                                .putExtra("ADDRESS_ENTITY", address));
                    }
                }));
    }
}
