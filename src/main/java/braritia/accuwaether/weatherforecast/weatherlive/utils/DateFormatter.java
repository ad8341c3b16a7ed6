package braritia.accuwaether.weatherforecast.weatherlive.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    /**
     * Formats a UTC time shifted by a zone offset, so the text shows the local time of that zone.
     */
    public static String format(long millis, long offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }

    /**
     * A forecast time in epoch seconds, as the local time of the forecast's zone.
     */
    public static String formatLocal(long seconds, String timezone, String pattern) {
        long millis = seconds * 1000L;
        return format(millis, TimeZone.getTimeZone(timezone).getOffset(millis), pattern);
    }

    /**
     * The date in the given zone, by the DATE_FORMAT setting: empty or "SYSTEM_DATE_FORMAT" is the
     * system's date format.
     */
    public static String formatDate(Context context, long millis, String timezone) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        java.text.DateFormat format = pattern.isEmpty() || pattern.equals("SYSTEM_DATE_FORMAT")
                ? DateFormat.getMediumDateFormat(context)
                : new SimpleDateFormat(pattern, Locale.getDefault());
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return format.format(new Date(millis));
    }
}
