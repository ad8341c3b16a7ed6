package braritia.accuwaether.weatherforecast.weatherlive.widgets;

import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.content.Context;

import com.utility.SharedPreference;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the widgets show: each widget's place in the saved addresses, the addresses loaded, being
 * refreshed or failed, and the lists asked to show their next page.
 */
public class WidgetStateHolder {
    public static Set<String> loadedAddressIds = new HashSet<>();
    public static Set<String> failedAddressIds = new HashSet<>();
    public static Set<String> hourlyNextWidgetIds = new HashSet<>();
    public static Set<String> dailyNextWidgetIds = new HashSet<>();
    public static Map<Integer, String> refreshingWidgetIds = new HashMap<>();

    /**
     * The address's weather is in: it counts as loaded and no widget shows it refreshing.
     */
    public static void refreshAddress(String addressId) {
        loadedAddressIds.add(addressId);
        refreshingWidgetIds.values().removeAll(Collections.singleton(addressId));
    }

    /**
     * Widgets refreshing the current-location address before it was located ("") now wait for
     * the "lat,lng" key it was located at.
     */
    public static void locateAddress(String addressId) {
        for (Map.Entry<Integer, String> entry : refreshingWidgetIds.entrySet()) {
            if (entry.getValue().isEmpty()) {
                entry.setValue(addressId);
            }
        }
    }

    public static void setRefreshing(int appWidgetId, String addressId) {
        refreshingWidgetIds.put(appWidgetId, addressId);
    }

    /**
     * The "lat,lng" key of the address the widget shows; "" when nothing is saved.
     */
    public static String getAddressId(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return "";
        }
        return WeatherUtils.toLocationKey(addresses.get(getAddressIndex(context, appWidgetId) % addresses.size()));
    }

    static int getAddressIndex(Context context, int appWidgetId) {
        return SharedPreference.getInt(context, "WIDGET_ADDRESS_INDEX_" + appWidgetId, 0);
    }

    static void setAddressIndex(Context context, int appWidgetId, int index) {
        SharedPreference.setInt(context, "WIDGET_ADDRESS_INDEX_" + appWidgetId, index);
    }

    public static void setHeightAboveThreshold(Context context, boolean aboveThreshold) {
        SharedPreference.setString(context, "APPWIDGET_HEIGHT_ABOVE_THRESHOLD", String.valueOf(aboveThreshold));
    }
}
