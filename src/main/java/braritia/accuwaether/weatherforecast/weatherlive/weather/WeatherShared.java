/*
 * Holds app-wide static state shared by every screen: the forecast, alert, cache and settings
 * stores, fragment tags, ad views, a fade animation, a selected index and an ads flag. Each store
 * instance is created once when the class loads, and all callers see the same one.
 */
package braritia.accuwaether.weatherforecast.weatherlive.weather;

import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdView;

import braritia.accuwaether.weatherforecast.weatherlive.weather.store.cache.WeatherCacheStore;
import braritia.accuwaether.weatherforecast.weatherlive.weather.store.current.CurrentWeatherStore;
import braritia.accuwaether.weatherforecast.weatherlive.weather.store.settings.WeatherSettingsStore;
import braritia.accuwaether.weatherforecast.weatherlive.weather.store.alert.AlertStore;
import braritia.accuwaether.weatherforecast.weatherlive.weather.store.hour.HourForecastStore;
import braritia.accuwaether.weatherforecast.weatherlive.weather.store.day.DayForecastStore;

public class WeatherShared {
    public static int weatherIndex;
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static AdView adDay, adHour, adWeek, adAlert;
    /**
     * Fades a view from full opacity down to 20 percent.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.2F);
    public static String graphWeatherTag = "graphweather";
    public static String supportEmail = "contact@mail.example";
    public static DayForecastStore dayForecastStore = new DayForecastStore();
    public static HourForecastStore hourForecastStore = new HourForecastStore();
    public static CurrentWeatherStore currentWeatherStore = new CurrentWeatherStore();
    public static AlertStore alertStore = new AlertStore();
    public static WeatherCacheStore weatherCacheStore = new WeatherCacheStore();
    public static WeatherSettingsStore settingsStore = new WeatherSettingsStore();
    /**
     * Starts false until some caller sets it.
     */
    public static boolean adsEnabled = false;
}
