/*
 * Keeps the caller's day list by reference and binds one row per entry. After that list changes,
 * refresh redraws every row. The unit flag and zone are fixed at construction, so a change of unit
 * needs a new adapter.
 */
package braritia.accuwaether.weatherforecast.weatherlive.lockscreen;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataDay;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormatter;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.weather.callback.ActionHandler;
import braritia.accuwaether.weatherforecast.weatherlive.weather.events.pager.PagerLifecycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The days of a forecast: the day in the forecast's zone, icon, and lowest / highest temperature
 * in the chosen unit.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DayViewHolder> {
    private Context context;
    private ArrayList<DataDay> days;
    private String timezone;
    /**
     * When true, the values are shown as received. When false, each value goes through
     * WeatherUtils.toCelsius first.
     */
    private boolean isFahrenheit;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timezone, boolean isFahrenheit, ActionHandler actionHandler, PagerLifecycle pagerLifecycle) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.isFahrenheit = isFahrenheit;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DataDay day = days.get(position);
        // The day's time and the forecast's zone name go to DateFormatter with the pattern "EEE
        // dd": a short weekday, then a two-digit day of the month.
        holder.dayText.setText(DateFormatter.formatLocal(day.getTime(), timezone, "EEE dd"));
        holder.iconView.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        // The conversion happens before rounding, so the shown whole number is the rounded
        // converted value, not a converted rounded one.
        double min = isFahrenheit ? day.getTemperatureMin() : WeatherUtils.toCelsius(day.getTemperatureMin());
        double max = isFahrenheit ? day.getTemperatureMax() : WeatherUtils.toCelsius(day.getTemperatureMax());
        // Math.round rounds halves up, so 50.5 shows 51 and -2.5 shows -2. The row reads low then
        // high, for example "10° / 18°".
        holder.temperatureText.setText(Math.round(min) + "° / " + Math.round(max) + "°");
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, so an empty list shows no rows.
        return days.size();
    }

    /**
     * Holds the three row views so that a rebind does not search the layout again.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayText, temperatureText;
        ImageView iconView;

        DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day_name);
            iconView = itemView.findViewById(R.id.iv_day_icon);
            temperatureText = itemView.findViewById(R.id.tv_day_temperature);
        }
    }
}
