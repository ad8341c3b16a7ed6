package braritia.accuwaether.weatherforecast.weatherlive.models.weather;

/**
 * One hour of the hourly forecast: the same fields as the current weather.
 */
public class DataHour extends Currently {
}
