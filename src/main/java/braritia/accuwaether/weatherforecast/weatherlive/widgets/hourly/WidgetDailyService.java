/*
 * Gives each daily widget list a factory that shows the stored daily forecast four days at a time.
 * It shares dailyNextWidgetIds with WidgetStateHolder, so a NEXT mark placed there turns this
 * list's page on its next data refresh, and a mark for the hourly list leaves this one alone.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataDay;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormatter;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

/**
 * The daily list of a widget, four days a page.
 */
public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ForecastListFactory<DataDay>(this, intent, WidgetStateHolder.dailyNextWidgetIds, 4) {
            @Override
            protected List<DataDay> getItems(WeatherEntity weather) {
                return weather.getDaily().getData();
            }

            @Override
            protected RemoteViews getView(WeatherEntity weather, DataDay day) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_day);
                // The day label is written in the forecast's own time zone, as a short weekday
                // name and the day of the month, not in the device's zone.
                views.setTextViewText(R.id.tv_day_name, DateFormatter.formatLocal(day.getTime(), weather.getTimezone(), "EEE dd"));
                views.setImageViewResource(R.id.iv_day_icon, WeatherUtils.getIconResource(day.getIcon()));
                // Both ends go through degrees, so stored minimum and maximum values of 59 and 77
                // °F read "15° / 25°" when Celsius is chosen.
                views.setTextViewText(R.id.tv_day_temperature, degrees(day.getTemperatureMin()) + " / " + degrees(day.getTemperatureMax()));
                return views;
            }
        };
    }
}
