/*
 * Static helpers grouped around a few shared rules. Forecast values are converted from °F, mph and
 * inches when shown, in the unit read from settings at call time. Several lookups index parallel
 * arrays: icon codes to drawables, unit enum ordinals to labels and converted values, and a
 * rounded moon phase to names and icons, so the order of those arrays is part of the contract.
 * Addresses and stored weather are matched through one "lat,lng" key built by toLocationKey.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.Precipitation;
import braritia.accuwaether.weatherforecast.weatherlive.models.Pressure;
import braritia.accuwaether.weatherforecast.weatherlive.models.WindSpeed;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.service.LockScreen;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WeatherWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Weather values in the units the user chose, the icons for them, and the app-wide helpers the
 * screens, services and widgets share. Forecast values arrive in °F, mph and inches.
 */
public class WeatherUtils {
    /**
     * ICONS must keep the same order as ICON_CODES, since getIconResource maps one to the other by
     * position.
     */
    private static final String[] ICON_CODES = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog",
            "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    private static final int[] ICONS = {R.drawable.weather_clear_day, R.drawable.weather_clear_night,
            R.drawable.weather_rain, R.drawable.weather_snow, R.drawable.weather_sleet, R.drawable.weather_wind,
            R.drawable.weather_fog, R.drawable.weather_cloudy, R.drawable.weather_partly_cloudy_day,
            R.drawable.weather_partly_cloudy_night};
    /**
     * Indexed by moonPhaseIndex, 0 to 7, like the moon_phases string array, so both must list the
     * phases in the same order.
     */
    private static final int[] MOON_ICONS = {R.drawable.moon_new, R.drawable.moon_waxing_crescent,
            R.drawable.moon_first_quarter, R.drawable.moon_waxing_gibbous, R.drawable.moon_full,
            R.drawable.moon_waning_gibbous, R.drawable.moon_last_quarter, R.drawable.moon_waning_crescent};
    /**
     * Indexed by WindSpeed ordinal, so the order must follow the enum's declaration; a constant
     * without an entry here throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] WIND_SPEED_LABELS = {R.string.distance_mi, R.string.distance_km, R.string.distance_ms,
            R.string.distance_knot, R.string.distance_fts};
    /**
     * Indexed by the Pressure and Precipitation ordinals in the same way.
     */
    private static final int[] PRESSURE_LABELS = {R.string.unit_mmhg, R.string.unit_inhg, R.string.unit_hpa, R.string.unit_mbar};
    private static final int[] PRECIPITATION_LABELS = {R.string.unit_mm, R.string.unit_in};

    /**
     * The stand-in service sends plain JSON, so the body is handed on as it is; an empty body is
     * null.
     */
    public static String decodeResponse(String response) {
        return response == null || response.isEmpty() ? null : response;
    }

    /**
     * Null when the text is not a forecast.
     */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Gson returns null for null or empty text and throws on malformed JSON; both cases
            // end as null here.
            WeatherEntity weatherEntity = new Gson().fromJson(json, WeatherEntity.class);
            // A forecast without currently is refused because callers such as showNotification and
            // the widget read getCurrently without a check.
            return weatherEntity != null && weatherEntity.getCurrently() != null ? weatherEntity : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unknown icon code shows the cloudy icon.
     */
    public static int getIconResource(String icon) {
        int index = Arrays.asList(ICON_CODES).indexOf(icon);
        // 7 is the position of "cloudy"; indexOf gives -1 for an unknown or null code.
        return ICONS[index < 0 ? 7 : index];
    }

    public static String formatSummary(String summary, Context context) {
        // Null becomes empty so callers never print "null".
        return summary == null ? "" : summary;
    }

    /**
     * Redraws every home-screen widget; the widgets read the unit settings again as they draw.
     */
    public static void updateWidgets(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        // Sends the standard update action with every id of WeatherWidget, so each instance is
        // drawn again.
        context.sendBroadcast(new Intent(context, WeatherWidget.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    /**
     * Makes a widget's hourly and daily lists load their items again.
     */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    public static String getUnitLabel(Context context, WindSpeed unit) {
        return context.getString(WIND_SPEED_LABELS[unit.ordinal()]);
    }

    public static String getUnitLabel(Context context, Pressure unit) {
        return context.getString(PRESSURE_LABELS[unit.ordinal()]);
    }

    public static String getUnitLabel(Context context, Precipitation unit) {
        return context.getString(PRECIPITATION_LABELS[unit.ordinal()]);
    }

    /**
     * The compass point nearest to the bearing in degrees.
     */
    public static String formatWindBearing(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        // Eight 45° sectors: 100° gives round(2.22) = 2; 350° gives round(7.78) = 8, which the
        // modulo wraps to 0 when the array has eight entries.
        return directions[(int) Math.round(bearing / 45) % directions.length];
    }

    public static String formatUvIndex(Context context, double uvIndex) {
        int value = (int) Math.round(uvIndex);
        // Bands after rounding: 0–2, 3–5, 6–7, 8–10, then 11 and up; 6.4 rounds to 6, which is
        // level 2. The uv_levels array needs five entries.
        int level = value <= 2 ? 0 : value <= 5 ? 1 : value <= 7 ? 2 : value <= 10 ? 3 : 4;
        return value + " (" + context.getResources().getStringArray(R.array.uv_levels)[level] + ")";
    }

    /**
     * The phase is the part of the lunar month gone: 0 new moon, 0.5 full moon.
     */
    public static String moonPhaseName(double moonPhase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(moonPhase)];
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_ICONS[moonPhaseIndex(moonPhase)];
    }

    private static int moonPhaseIndex(double moonPhase) {
        // Rounds to the nearest eighth: 0.5 gives 4, full moon; 0.97 gives round(7.76) = 8, which
        // % 8 wraps back to 0, new moon.
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static boolean hasPrecipType(Context context, String precipType) {
        return precipType != null && !precipType.isEmpty();
    }

    public static String precipTypeLabel(Context context, String precipType) {
        // precipType must not be null, since a switch on null throws, so check hasPrecipType
        // first. Any value but snow or sleet gets the rain label.
        switch (precipType) {
            case "snow":
                return context.getString(R.string.precip_snow);
            case "sleet":
                return context.getString(R.string.precip_sleet);
            default:
                return context.getString(R.string.precip_rain);
        }
    }

    /**
     * In the stored wind speed unit, with the labels the widgets use; an unknown unit shows mph.
     */
    public static String formatWindSpeed(Context context, double windSpeed) {
        // When unset, the unit defaults to km/h; the stored text is compared with each enum
        // constant's toString.
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        // In WindSpeed ordinal order, like WIND_SPEED_LABELS: 10 mph shown in km/h is round(16.09)
        // = 16.
        double[] values = {windSpeed, toKmh(windSpeed), toMs(windSpeed), toKnots(windSpeed), toFts(windSpeed)};
        for (WindSpeed speed : WindSpeed.values()) {
            if (speed.toString().equals(unit)) {
                return Math.round(values[speed.ordinal()]) + " " + getUnitLabel(context, speed);
            }
        }
        return Math.round(windSpeed) + " " + getUnitLabel(context, WindSpeed.Mph);
    }

    public static double toCelsius(double fahrenheit) {
        // 212 gives (212 - 32) * 5 / 9 = 100.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        return mph * 1.466667;
    }

    public static double toMillimeters(double inches) {
        return inches * 25.4;
    }

    /**
     * The date in the device's zone, by the DATE_FORMAT setting.
     */
    public static String formatDate(Context context, long millis) {
        // The device zone's id is read on each call, so a zone change shows on the next call.
        return DateFormatter.formatDate(context, millis, TimeZone.getDefault().getID());
    }

    /**
     * Sizes a dialog's content view as a share of the screen; -1 wraps the content.
     */
    public static void setDialogSize(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplies before dividing so small shares keep their value: 1080 px at 90 is 97200 /
        // 100 = 972 px. The view must already have layout params.
        params.width = widthPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.widthPixels * widthPercent / 100;
        params.height = heightPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    public static boolean isFahrenheit(Context context) {
        // Stored as text; parseBoolean gives false for null or anything but "true" in any letter
        // case, so an unset value means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static String toLocationKey(double latitude, double longitude) {
        // Doubles print in full, so 21.5 and 105.8 give "21.5,105.8"; every lookup must build the
        // key the same way.
        return latitude + "," + longitude;
    }

    /**
     * The address's "lat,lng" key; "" for a current-location address not yet located.
     */
    public static String toLocationKey(Address address) {
        return address.getGeometry() == null ? "" : toLocationKey(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng());
    }

    /**
     * The saved address with this "lat,lng" key, or null.
     */
    public static Address getAddressById(Context context, String addressId) {
        // A linear scan; when two addresses have the same coordinates, the first in list order
        // wins.
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (toLocationKey(address).equals(addressId)) {
                return address;
            }
        }
        return null;
    }
}
