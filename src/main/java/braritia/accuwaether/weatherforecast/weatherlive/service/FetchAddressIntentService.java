package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.utils.GeoPlaceStore;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.models.GeoPlace;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver resultReceiver;

    /**
     * This constructor is required, and calls the super IntentService constructor with
     * the name for a worker thread.
     */
    public FetchAddressIntentService() {
        // Use the TAG to name the worker thread.
        super("FetchAddressIntentService");
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time,
     * but the processing happens on a worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to the same IntentService, but it will
     * not hold up anything else.
     * When all requests have been handled, the IntentService stops itself, so you should not call {link #stopSelf}.
     *
     * @param intent The value passed to {link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // Gets data from the incoming Intent
        if (intent == null) {
            return;
        }
        try {
            // If this extra is missing, the inner failure falls back to lookupCachedAddress. That
            // also fails and is swallowed by the outer catch, so the receiver gets no result.
            Location location = intent.getParcelableExtra("braritia.accuwaether.weatherforecast.weatherlive.LOCATION_DATA_EXTRA");
            try {
                final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Must be set before any sendResult call, which uses it directly.
                resultReceiver = intent.getParcelableExtra("braritia.accuwaether.weatherforecast.weatherlive.RECEIVER");
                // Create a list to contain the result address
                List<Address> addresses = null;
                // Geocoder errors leave addresses null, which sends the lookup to the cache.
                try {
                    /*
                     * Return 1 address.
                     */
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                // Rounds to at most four decimals and drops trailing zeros, e.g. 21.028511 becomes
                // "21.0285". Default-locale symbols apply. These strings are the cache keys, so
                // saving and lookup must use the same pattern.
                final DecimalFormat df = new DecimalFormat("#.####");
                // If no addresses found, check cached places
                if (addresses == null || addresses.size() == 0) {
                    lookupCachedAddress(location);
                    return;
                }

                // If the reverse geocode returned an address
                // Get the first address
                Address address = addresses.get(0);

                // Get the separate lines of the address
                ArrayList<String> addressParts = new ArrayList<>();
                ArrayList<String> shortAddressParts = new ArrayList<>();

                // Collect the address lines from index 1 on, or the parts of line 0 when it is the
                // only line
                try {
                    for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                        addressParts.add(address.getAddressLine(i));
                    }
                    if (addressParts.isEmpty()) addressParts.addAll(Arrays.asList(address.getAddressLine(0).split(", ")));
                } catch (Exception e) {
                }
                // The short form is the last two collected lines, e.g. [A, B, C, D] gives "C, D".
                // With two or fewer lines it is an empty string.
                if (addressParts.size() > 2) {
                    shortAddressParts.add(addressParts.get(addressParts.size() - 2));
                    shortAddressParts.add(addressParts.get(addressParts.size() - 1));
                }

                String fullAddress = TextUtils.join(", ", addressParts);
                String shortAddress = TextUtils.join(", ", shortAddressParts);

                // Result code 0 means success. The result is sent before the place is cached.
                if (!WeatherUtils.isFullAddressEnabled(FetchAddressIntentService.this))
                    sendResult(0, shortAddress);
                else
                    sendResult(0, fullAddress);

                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = df.format(location.getLatitude());
                geoPlace.longitude = df.format(location.getLongitude());
                geoPlace.full_address_name = fullAddress;
                geoPlace.short_address_name = shortAddress;

                GeoPlaceStore.saveGeoPlace(this, geoPlace);

            } catch (Exception e) {
                // Any failure after geocoding falls back to the cache.
                lookupCachedAddress(location);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Lookups the address list from cache
     */
    private void lookupCachedAddress(Location location) {
        // Same pattern as at save time, so the keys match.
        final DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace cachedGeoPlace = GeoPlaceStore.findGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (cachedGeoPlace != null) {
            if (!WeatherUtils.isFullAddressEnabled(FetchAddressIntentService.this))
                sendResult(0, cachedGeoPlace.short_address_name);
            else
                sendResult(0, cachedGeoPlace.full_address_name);
        } else {
            // Look up error
            sendResult(1, "No address found");
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("braritia.accuwaether.weatherforecast.weatherlive.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
