/*
 * Robolectric tests of reverse geocoding, with a shadow Geocoder that returns whatever list the
 * test last set. Each lookup sends FetchAddressIntentService a Location and a ResultReceiver, and
 * the answers are recorded as "code|text". Together the lookups show the short and full name forms
 * chosen by KEY_FULL_ADDRESS, the reuse of an earlier name for nearby points when the geocoder
 * returns nothing, and code 1 when nothing is known. The second test runs LocationService on a
 * last known GPS fix, hands the lookup intent it starts to the geocoding service, and reads the
 * saved current address.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.AnsweringGeocoder.class)
public class FetchAddressIntentServiceTest {
    /**
     * Prefix of the intent extra names and of the result key the service uses.
     */
    private static final String KEY = "braritia.accuwaether.weatherforecast.weatherlive.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /**
     * A geocoder that answers what the test gives it.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; each test sets it before
         * its first lookup.
         */
        static List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    public void lookupNamesThePlaceServesItFromTheCacheAndElseAnswersNotFound() {
        AnsweringGeocoder.answer = Collections.singletonList(place());
        // Short form: the expected "Hanoi, Vietnam" is the place's last two lines.
        lookup(21.028511, 105.8542);
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, app);
        // Full form: "Trang Tien, Hoan Kiem, Hanoi, Vietnam", the lines after the street line.
        lookup(21.028511, 105.8542);
        AnsweringGeocoder.answer = new ArrayList<>();
        // The geocoder now finds nothing, yet a point about 2 m away still gets the full name: it
        // comes from the cache.
        lookup(21.02849, 105.85421);
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", false, app);
        // Cached again, now in the short form, because the preference was switched back.
        lookup(21.0285, 105.8542);
        // Paris has nothing cached near it and the geocoder is empty, so the answer is code 1, "No
        // address found".
        lookup(48.85, 2.35);
        android.location.Address oneLine = new android.location.Address(Locale.FRANCE);
        oneLine.setAddressLine(0, "8 Rue de Rivoli, 75004 Paris, France");
        AnsweringGeocoder.answer = Collections.singletonList(oneLine);
        // A single address line gives "75004 Paris, France" in the short form.
        lookup(48.85, 2.35);
        assertEquals("[0|Hanoi, Vietnam, 0|Trang Tien, Hoan Kiem, Hanoi, Vietnam, 0|Trang Tien, Hoan Kiem, Hanoi, Vietnam, "
                + "0|Hanoi, Vietnam, 1|No address found, 0|75004 Paris, France]", results.toString());
    }

    @Test
    public void theDeviceLocationBecomesTheCurrentAddress() {
        AnsweringGeocoder.answer = Collections.singletonList(place());
        // Permission, an enabled GPS provider and a last known fix are all that LocationService
        // reads here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(21.028511, 105.8542));

        // An empty intent; the service starts the lookup service, whose intent is taken and run by
        // hand on the next lines.
        Robolectric.setupService(LocationService.class).onHandleWork(new Intent());
        Intent lookup = shadowOf(app).getNextStartedService();
        Robolectric.setupService(FetchAddressIntentService.class).onHandleIntent(lookup);
        // The lookup's result is handled on the main looper, which must be idled before the saved
        // address is read.
        shadowOf(Looper.getMainLooper()).idle();

        Address current = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
        // Expected: the short name, the fix's exact coordinates, and the address flagged as
        // current.
        assertEquals("Hanoi, Vietnam|21.028511,105.8542|true", current.getFormatted_address() + "|" + current.getGeometry().getLocation().getLat()
                + "," + current.getGeometry().getLocation().getLng() + "|" + current.isCurrentAddress);
    }

    private android.location.Address place() {
        android.location.Address place = new android.location.Address(Locale.US);
        place.setAddressLine(0, "12 Trang Tien, Hoan Kiem, Hanoi, Vietnam");
        place.setAddressLine(1, "Trang Tien");
        place.setAddressLine(2, "Hoan Kiem");
        place.setAddressLine(3, "Hanoi");
        place.setAddressLine(4, "Vietnam");
        return place;
    }

    private Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void lookup(double latitude, double longitude) {
        // A ResultReceiver with a null handler delivers onReceiveResult inside send, so each
        // result is recorded before lookup returns.
        Intent intent = new Intent().putExtra(KEY + "LOCATION_DATA_EXTRA", location(latitude, longitude))
                .putExtra(KEY + "RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        results.add(resultCode + "|" + resultData.getString(KEY + "RESULT_DATA_KEY"));
                    }
                });
        Robolectric.setupService(FetchAddressIntentService.class).onHandleIntent(intent);
    }
}
