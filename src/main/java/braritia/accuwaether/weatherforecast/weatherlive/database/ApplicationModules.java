/*
 * Reads and writes forecasts and the address list through PreferenceHelper. Weather goes under the
 * key given with WEATHER_ put in front. The address list is read whole, with its current-location
 * entry replaced by the last saved located address.
 */
package braritia.accuwaether.weatherforecast.weatherlive.database;

import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved addresses and the weather stored for each, under its "lat,lng" key.
 */
public class ApplicationModules {
    public static final String IS_NEED_UPDATE_CURRENT = "IS_NEED_UPDATE_CURRENT";
    private static ApplicationModules instance;

    /**
     * Made lazily on first call. The method is synchronized so that racing first calls share one
     * object.
     */
    public static synchronized ApplicationModules getInstants() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        // getWeatherData must use the same key to read this back. Saving again under a key
        // overwrites the earlier forecast, and reading a key that was never saved gives null.
        PreferenceHelper.saveObjectSPR(weatherEntity, "WEATHER_" + key, context);
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return PreferenceHelper.getObjectSPR("WEATHER_" + key, WeatherEntity.class, context);
    }

    /**
     * The saved addresses in their order. The current-location entry stands as the device was
     * last located (KEY_OBJECT_ADDRESS) once it has been.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST", new TypeToken<List<Address>>() {
        }.getType(), context);
        // When no list has been saved, the caller gets a new empty list rather than null.
        if (addresses == null) {
            return new ArrayList<>();
        }
        Address current = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        for (int i = 0; i < addresses.size(); i++) {
            // Every entry flagged as current is replaced, so two flagged entries would both become
            // the same address. Until a located address is saved, each flagged entry is returned
            // as it was stored.
            if (addresses.get(i).isCurrentAddress && current != null) {
                addresses.set(i, current);
            }
        }
        return addresses;
    }
}
