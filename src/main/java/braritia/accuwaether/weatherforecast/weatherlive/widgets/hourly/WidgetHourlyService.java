/*
 * Gives each hourly widget list a factory that shows the stored hourly forecast six hours at a
 * time. Its pages turn through the shared hourlyNextWidgetIds marks, the same way the daily list
 * uses its own set, so both lists of one widget page independently.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataHour;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormatter;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

/**
 * The hourly list of a widget, six hours a page.
 */
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ForecastListFactory<DataHour>(this, intent, WidgetStateHolder.hourlyNextWidgetIds, 6) {
            @Override
            protected List<DataHour> getItems(WeatherEntity weather) {
                return weather.getHourly().getData();
            }

            @Override
            protected RemoteViews getView(WeatherEntity weather, DataHour hour) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_hour);
                // The hour is written in the forecast's time zone, as "h a" when the 12-hour
                // setting is on and as "HH:mm" otherwise.
                views.setTextViewText(R.id.tv_hour_time, DateFormatter.formatLocal(hour.getTime(), weather.getTimezone(), WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm"));
                views.setImageViewResource(R.id.iv_hour_icon, WeatherUtils.getIconResource(hour.getIcon()));
                // One temperature per hour in the chosen unit; a stored 70 °F shows as "21°" in
                // Celsius.
                views.setTextViewText(R.id.tv_hour_temperature, degrees(hour.getTemperature()));
                return views;
            }
        };
    }
}
