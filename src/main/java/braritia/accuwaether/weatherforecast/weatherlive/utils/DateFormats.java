package braritia.accuwaether.weatherforecast.weatherlive.utils;

/**
 * The date formats a user can choose beside the system's.
 */
public class DateFormats {
    public static final String[] PATTERNS = {"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd MMM yyyy", "EEE, MMM d"};
}
