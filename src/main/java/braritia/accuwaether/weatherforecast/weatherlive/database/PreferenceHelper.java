package braritia.accuwaether.weatherforecast.weatherlive.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and saved objects, kept in the default SharedPreferences; objects are kept
 * as Gson JSON text.
 */
public class PreferenceHelper {
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringKey(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Some flags are written as the text "true"/"false" and read here as well, so either form
     * counts.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        return Boolean.parseBoolean(String.valueOf(preferences(context).getAll().get(key)));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static <T> T getObjectSPR(String key, Type type, Context context) {
        return new Gson().fromJson(preferences(context).getString(key, null), type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        preferences(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    public static void saveKeyWeatherDataCurAllChange(Context context, String value) {
        saveStringSPR("KEY_WEATHER_DATA_CUR_ALL_CHANGE", value, context);
    }

    public static String getRadarType(Context context) {
        return getStringKey("KEY_RADAR_TYPE", context);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR("KEY_RADAR_TYPE", type, context);
    }
}
