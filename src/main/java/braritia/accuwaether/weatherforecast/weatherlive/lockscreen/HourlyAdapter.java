/*
 * Keeps the caller's hour list by reference and binds one row per entry. The unit, clock style and
 * zone offset are fixed at construction. Each bound row gets a touch listener that asks the page's
 * PagerLifecycle, when one is given, to keep the parent from taking the gesture.
 */
package braritia.accuwaether.weatherforecast.weatherlive.lockscreen;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataHour;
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
 * The hours of a forecast: local time, icon and temperature in the chosen unit. Touching a row
 * keeps the page's pager from taking the drag.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {
    private Context context;
    private ArrayList<DataHour> hours;
    /**
     * The zone offset in milliseconds. It is handed with each hour's time to DateFormatter.format.
     */
    private int offsetMillis;
    private boolean isFahrenheit;
    /**
     * When true, the pattern "h a" gives times like "3 PM" in an English locale. When false,
     * "HH:mm" gives "15:00".
     */
    private boolean is12Hour;
    private PagerLifecycle pagerLifecycle;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean isFahrenheit, boolean is12Hour, ActionHandler actionHandler, PagerLifecycle pagerLifecycle) {
        this.context = context;
        this.hours = hours;
        this.offsetMillis = offsetMillis;
        this.isFahrenheit = isFahrenheit;
        this.is12Hour = is12Hour;
        this.pagerLifecycle = pagerLifecycle;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(final HourViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // Hour times are epoch seconds and are multiplied by 1000 here, so 1,700,000,000 becomes
        // 1,700,000,000,000 ms before formatting.
        holder.timeText.setText(DateFormatter.format(hour.getTime() * 1000L, offsetMillis, is12Hour ? "h a" : "HH:mm"));
        holder.iconView.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // Rounded to a whole degree after any Celsius conversion. With the flag set, 71.6 shows as
        // 72°.
        holder.temperatureText.setText(Math.round(isFahrenheit ? hour.getTemperature() : WeatherUtils.toCelsius(hour.getTemperature())) + "°");
        // Each bind replaces the row's earlier listener. The holder's position is read at touch
        // time, not the position the row was bound at.
        holder.itemView.setOnTouchListener((view, event) -> {
            if (pagerLifecycle != null) {
                pagerLifecycle.disallowParentIntercept(view, holder.getAdapterPosition());
            }
            // Returning false leaves the event unconsumed, so the row's own touch handling still
            // runs.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    class HourViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, temperatureText;
        ImageView iconView;

        HourViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_hour_time);
            iconView = itemView.findViewById(R.id.iv_hour_icon);
            temperatureText = itemView.findViewById(R.id.tv_hour_temperature);
        }
    }
}
