/*
 * For one widget id, updateWidget reads the address key that WidgetStateHolder keeps for it, finds
 * the saved address and stored weather by that key, and fills one RemoteViews before a single
 * updateAppWidget call. The unit, the address count, the height checks and the icon, date and wind
 * formatting are inherited from WeatherWidgetProvider. Shared state in WidgetStateHolder decides
 * whether the refresh button or the progress shows. The buttons send action intents back to the
 * provider with this widget's id.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.Currently;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.base.WeatherWidgetProvider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The home-screen weather widget, three rows high: the address's current weather, then, as its
 * height allows, the details, the hourly list and the daily list.
 */
public class WeatherWidget extends WeatherWidgetProvider {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String addressId = WidgetStateHolder.getAddressId(context, appWidgetId);
        // Null when the address was removed from the saved list; the title then shows
        // txt_no_address, while weather is still looked up by the same key.
        Address address = WeatherUtils.getAddressById(context, addressId);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, addressId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        views.setTextViewText(R.id.widget_address, address == null ? context.getString(R.string.txt_no_address) : address.getFormatted_address());
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // Any unit but "F" converts: 68°F with "C" shows (68 - 32) * 5 / 9 = 20, as "20°C".
            double temperature = temperatureUnit.equals("F") ? currently.getTemperature() : WeatherUtils.toCelsius(currently.getTemperature());
            views.setTextViewText(R.id.widget_temperature, Math.round(temperature) + "\u00b0" + temperatureUnit);
            views.setImageViewResource(R.id.widget_icon, getIconResource(currently.getSummary(), currently.getIcon()));
            views.setTextViewText(R.id.widget_summary, WeatherUtils.formatSummary(currently.getSummary(), context));
            views.setTextViewText(R.id.widget_date, getDateLabel(context, weather.getTimezone()));
            views.setTextViewText(R.id.widget_wind, formatWindSpeed(context, currently.getWindSpeed()));
        } else {
            views.setTextViewText(R.id.widget_temperature, "");
            views.setImageViewResource(R.id.widget_icon, 0);
            views.setTextViewText(R.id.widget_summary, "");
            views.setTextViewText(R.id.widget_date, "");
            views.setTextViewText(R.id.widget_wind, "");
        }
        // The refresh button and the progress swap while this id is in refreshingWidgetIds.
        boolean refreshing = WidgetStateHolder.refreshingWidgetIds.containsKey(appWidgetId);
        views.setViewVisibility(R.id.widget_refresh, refreshing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_progress, refreshing ? View.VISIBLE : View.GONE);
        // Previous and next show only when there is another address to move to.
        views.setViewVisibility(R.id.widget_previous, addressCount > 1 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_next, addressCount > 1 ? View.VISIBLE : View.GONE);
        // Three separate height checks show the details, hourly and daily sections as the widget
        // grows.
        views.setViewVisibility(R.id.widget_details, isHeightSufficient(context) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_hourly_section, isHeightAboveThreshold(context) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_daily_section, isHeightExtended(context) ? View.VISIBLE : View.GONE);
        // Each action string must match, character for character, the one the provider compares
        // against.
        views.setOnClickPendingIntent(R.id.widget_previous, createActionIntent(context, appWidgetId, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_PREVIOUS"));
        views.setOnClickPendingIntent(R.id.widget_next, createActionIntent(context, appWidgetId, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_NEXT"));
        views.setOnClickPendingIntent(R.id.widget_refresh, createActionIntent(context, appWidgetId, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH"));
        views.setOnClickPendingIntent(R.id.widget_hourly_next, createActionIntent(context, appWidgetId, "braritia.accuwaether.weatherforecast.weatherlive.WIDGET_HOURLY_NEXT"));
        views.setOnClickPendingIntent(R.id.widget_daily_next, createActionIntent(context, appWidgetId, "braritia.accuwaether.weatherforecast.weatherlive.WIDGET_DAILY_NEXT"));
        // Bound before the update so the single updateAppWidget call carries the list adapters
        // too.
        bindRemoteAdapters(context, views, appWidgetId);
        // Replaces the whole view set for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class getWidgetClass() {
        return WeatherWidget.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }
}
