/*
 * Supplies the rows of one widget's paged forecast list to Android's remote list machinery.
 * Subclasses say which items the stored weather holds and how one row looks. onDataSetChanged
 * reloads the weather for the widget's current address and moves the page on if a NEXT mark for
 * this widget is waiting. It then cuts out that page, which getCount and getViewAt serve. The page
 * number lives in this factory instance, while the mark sets are shared with WidgetStateHolder.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly;

import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One page of a forecast list of one widget, from the stored weather of the widget's address. A
 * NEXT mark for the widget moves the list one page on, and past the last page back to the first.
 */
abstract class ForecastListFactory<T> implements RemoteViewsService.RemoteViewsFactory {
    protected Context context;
    private int appWidgetId;
    private Set<String> nextWidgetIds;
    private int pageSize;
    private int page = 0;
    private WeatherEntity weather;
    private List<T> items = new ArrayList<>();

    ForecastListFactory(Context context, Intent intent, Set<String> nextWidgetIds, int pageSize) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.nextWidgetIds = nextWidgetIds;
        this.pageSize = pageSize;
    }

    protected abstract List<T> getItems(WeatherEntity weather);

    protected abstract RemoteViews getView(WeatherEntity weather, T item);

    /**
     * A temperature in the chosen unit, with the degree mark.
     */
    protected String degrees(double fahrenheit) {
        // Math.round rounds halves upward, so 68 °F shown in Celsius gives "20°".
        return Math.round(WeatherUtils.isFahrenheit(context) ? fahrenheit : WeatherUtils.toCelsius(fahrenheit)) + "\u00b0";
    }

    @Override
    public void onDataSetChanged() {
        weather = ApplicationModules.getInstants().getWeatherData(context, WidgetStateHolder.getAddressId(context, appWidgetId));
        List<T> all = weather == null ? new ArrayList<T>() : getItems(weather);
        // Removing the mark consumes it, so one NEXT request moves exactly one page even if the
        // data set is refreshed again later.
        if (nextWidgetIds.remove(String.valueOf(appWidgetId))) {
            page++;
        }
        // Going past the end wraps to the first page, which also holds page 0 when there is no
        // weather and the list is empty. With 14 hours and 6 a page, page 2 holds items 12 and 13,
        // and the next step, 3 * 6 = 18 >= 14, goes back to page 0.
        if (page * pageSize >= all.size()) {
            page = 0;
        }
        items = all.subList(page * pageSize, Math.min(all.size(), (page + 1) * pageSize));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return getView(weather, items.get(position));
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }
}
