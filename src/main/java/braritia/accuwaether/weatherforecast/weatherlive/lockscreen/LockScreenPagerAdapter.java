/*
 * Builds the two pages of a lock screen run from a Service: one page with the clock, current
 * conditions, an unlock bar and a settings dialog, and one with detailed current, hourly and daily
 * weather from a single WeatherEntity. The constructor stores the data, converts the hour offset
 * to milliseconds, registers the adapter with three WeatherShared stores and subscribes to the
 * system minute tick. destroyItem unregisters from the stores, and unregisterReceiver must be
 * called to drop the tick receiver. instantiateItem inflates a layout per position, fills a fresh
 * LockScreenHolder and binds values using the Fahrenheit and 12-hour preferences. The clock views
 * found while binding are kept in fields so that updateTime, run on each tick, can rewrite them.
 * Clicks go to ActionHandler, unlock and scroll events go to IndicatorListener, and the settings
 * dialog writes notification and lock-screen preferences and can stop ServiceLockScreen.
 */
package braritia.accuwaether.weatherforecast.weatherlive.lockscreen;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormatter;
import braritia.accuwaether.weatherforecast.weatherlive.utils.NetworkChecker;
import braritia.accuwaether.weatherforecast.weatherlive.utils.NotificationController;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.models.Precipitation;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.Currently;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataDay;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.DataHour;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.service.ServiceLockScreen;
import braritia.accuwaether.weatherforecast.weatherlive.weather.callback.ActionHandler;
import braritia.accuwaether.weatherforecast.weatherlive.weather.callback.ClickAnalytics;
import braritia.accuwaether.weatherforecast.weatherlive.weather.events.pager.PagerLifecycle;
import braritia.accuwaether.weatherforecast.weatherlive.weather.events.screen.ScreenEvents;
import braritia.accuwaether.weatherforecast.weatherlive.weather.events.lifecycle.ViewLifecycle;
import braritia.accuwaether.weatherforecast.weatherlive.weather.WeatherShared;
import braritia.accuwaether.weatherforecast.weatherlive.weather.customview.UnlockBar;
import braritia.accuwaether.weatherforecast.weatherlive.weather.indicator.IndicatorListener;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The adapter implements the callback interfaces itself and passes this to each HourlyAdapter it
 * creates.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements ClickAnalytics, PagerLifecycle,
        ScreenEvents, ViewLifecycle {
    /**
     * Kept so disallowParentIntercept can stop the pager from taking over a touch that a child
     * view is handling.
     */
    private ViewPager pager;

    /**
     * Declares no methods; an instance is only stored in listener.
     */
    public interface ScreenCallback {

    }

    /**
     * Reads and writes the settings keys used here; some are stored as strings ("true"/"false")
     * and KEY_LOCK_SCREEN as a boolean.
     */
    private PreferenceHelper preferences = new PreferenceHelper();

    private ScreenCallback listener;

    /**
     * Receives unlock, unlock-touch and hourly-scroll events. onUnlock from the bar and
     * onUserScroll are null-checked, but the unlock-bar touch and the dialog's Done path call it
     * directly, so those paths need it set.
     */
    private IndicatorListener indicatorListener;
    /**
     * Gets every button click; the boolean is true for page buttons and false for the dialog's
     * Done.
     */
    private ActionHandler clickListener;
    private Context context;
    /**
     * May be null: the banner binding then does nothing, while the home binding still wires its
     * buttons and clock, and the offset stays 0.
     */
    private WeatherEntity weather;
    private String address;
    private NetworkChecker networkChecker;
    /**
     * Set by bindHomeViews to that page's clock views and read by updateTime; both stay null until
     * that page is bound.
     */
    private TextView timeText, periodText;
    /**
     * Location offset from UTC in milliseconds, passed to DateFormatter and HourlyAdapter; 0 when
     * there is no weather or the offset string is not a number.
     */
    private int utcOffsetMillis = 0;

    /**
     * Registration with the shared stores and the receiver happens here, so each instance has to
     * be matched later by destroyItem and unregisterReceiver.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address, ActionHandler clickListener, ScreenCallback listener, IndicatorListener indicatorListener, NetworkChecker networkChecker, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.clickListener = clickListener;
        this.listener = listener;
        this.indicatorListener = indicatorListener;
        this.address = address;
        WeatherShared.dayForecastStore.register(this);
        WeatherShared.settingsStore.register(this);
        WeatherShared.alertStore.register(this);
        this.networkChecker = networkChecker;
        this.pager = pager;
        // ACTION_TIME_TICK fires once a minute and only reaches receivers registered at run time,
        // which is why it is registered in code here.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            // An offset of "5.5" becomes 5.5 × 60 × 60 × 1000 = 19,800,000 ms, and "-3" becomes
            // -10,800,000. A string that is not a number leaves the value at 0.
            try {
                // offset is given in hours
                utcOffsetMillis = (int) (Float.parseFloat(weather.getOffset())
                        * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
    }

    /**
     * A second call, or a call for a receiver that was never registered, throws
     * IllegalArgumentException, which is caught and printed here.
     */
    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // refreshes the clock every minute
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runtime-registered receivers run on the main thread by default, so the TextViews can
            // be updated directly.
            updateTime();
        }
    };

    /**
     * The lifecycle callbacks are empty; the clock is refreshed by the tick receiver, not on
     * resume.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void disallowParentIntercept(View view, int position) {
        // This lasts only for the current touch gesture; the pager intercepts again from the next
        // gesture.
        pager.requestDisallowInterceptTouchEvent(true);
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public int getCount() {
        // Fixed at two pages, which are positions 0 and 1 in instantiateItem.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned unchanged only if position is neither 0 nor 1, which getCount rules
        // out.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position 0 inflates fragment_lock_screen_banner and binds it with bindHomeViews.
        // Position 1 inflates fragment_lock_screen_home and binds it with bindBannerViews. Each
        // layout must therefore contain the ids its binder looks up.
        switch (position) {
            case 0:
                // Inflated with no parent, so the root's layout params are not applied at
                // inflation.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // Assertions are normally disabled on Android, so this check does not run in
                // practice.
                assert view != null;
                container.addView(view, 0);
                // A new holder per page, so one page never shares views with the other except
                // through timeText and periodText.
                bindHomeViews(view, new LockScreenHolder());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                bindBannerViews(view, new LockScreenHolder());
                break;
        }
        // The view itself is the page key, matched by isViewFromObject and removed in destroyItem.
        return view;
    }

    /**
     * Holds one page's views. bindBannerViews and bindHomeViews each fill a different subset, and
     * renameDialog is created the first time the dialog is shown.
     */
    private class LockScreenHolder {
        ImageView precipTypeIcon, moonPhaseIcon, weatherIcon, shareButton, rateButton, settingsButton,
                cameraButton, thumbnailIcon;
        LinearLayout adTopLayout, adBottomLayout;
        TextView nameText, temperatureUnitText, temperatureText, windSpeedText,
                maxTemperatureText, minTemperatureText, windBearingText,
                summaryText, lockMinTemperatureText, lockMaxTemperatureText,
                lockTemperatureText, lockTemperatureUnitText, lockWindSpeedText, lockSummaryText, dateText, periodText,
                apparentTemperatureText, uvIndexText,
                humidityText, moonPhaseText, sunsetText, precipitationText,
                cloudCoverText, chanceOfRainText, sunriseText, dewPointText, pressureText, hourText, addressText;
        RecyclerView dailyList, hourlyList, lockHourlyList;
        UnlockBar unlockBar;
        private Dialog renameDialog;
    }

    /**
     * Does nothing when weather is null. Otherwise it reads the units, looks up the detail views,
     * fills them from the current conditions and daily entry 0, and sets up the hourly and daily
     * lists. At least one daily entry is required, since index 0 is read directly.
     */
    private void bindBannerViews(View view, LockScreenHolder views) {
        if (weather != null) {
            int icon = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
            // A summary containing "Humid" (case-sensitive) replaces the mapped icon on both icon
            // views.
            if (weather.getCurrently().getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Anything other than "true" (ignoring case), including a missing key, means Celsius
            // and 24-hour time.
            boolean isFahrenheit = Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isTwelveHourFormat = Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.adTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.adBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            views.temperatureText = view.findViewById(R.id.tv_temperature_lock_details);
            views.temperatureUnitText = view.findViewById(R.id.tv_type_temperature_details);
            views.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock_details);
            views.windBearingText = view.findViewById(R.id.tv_wind_details);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed_details);
            views.summaryText = view.findViewById(R.id.tv_summary_details);
            views.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            views.dailyList = view.findViewById(R.id.rv_day_lock_details);
            views.hourlyList = view.findViewById(R.id.rv_hour_lock_details);
            views.nameText = view.findViewById(R.id.tv_name_lock);
            views.humidityText = view.findViewById(R.id.tvHumidity);
            views.precipitationText = view.findViewById(R.id.tvPrecipitation);
            views.apparentTemperatureText = view.findViewById(R.id.tvWillHome);
            views.sunriseText = view.findViewById(R.id.tvSunrise);
            views.dewPointText = view.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            views.pressureText = view.findViewById(R.id.tvPressure);
            views.sunsetText = view.findViewById(R.id.tvSunset);
            views.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = view.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
            views.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
            views.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            views.shareButton = view.findViewById(R.id.iv_share_details_lock);
            views.rateButton = view.findViewById(R.id.iv_rate_details_lock);


            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dailyData = weather.getDaily().getData();
            ArrayList<DataHour> hourlyData = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);

            String timezone = weather.getTimezone();
            views.nameText.setText(address);
            views.nameText.setSelected(true);
            // Both buttons only report to clickListener; the handler decides the action.
            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.handleClick(view,true);
                }
            });
            views.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.handleClick(view,true);
                }
            });
            // Cloud cover and humidity are fractions: 0.43 becomes Math.round(43.0) = 43 and is
            // shown as "43 %".
            views.cloudCoverText.setText(String.valueOf(Math.round((currently.getCloudCover() * 100.0))) + " %");
            views.precipTypeIcon.setImageResource(icon);
            views.weatherIcon.setImageResource(icon);
            views.humidityText.setText(String.valueOf(Math.round((currently.getHumidity() * 100.0))) + " %");
            // Rounded to whole units: 1013.6 is shown as "1014" followed by the unit_mbar string.
            views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            views.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            views.summaryText.setText(WeatherUtils.formatSummary(currently.getSummary(),context));
            views.windBearingText.setText(WeatherUtils.formatWindBearing(currently.getWindBearing(),context));
            views.uvIndexText.setText(WeatherUtils.formatUvIndex(context, currently.getUvIndex()));
            // The moon phase is stored as a string and parsed here; a non-numeric value throws
            // NumberFormatException, which this method does not catch.
            views.moonPhaseText.setText(WeatherUtils.moonPhaseName(Double.parseDouble(weather.getDaily().getData()
                    .get(0).getMoonPhase()), context));
            views.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon (Double.parseDouble(weather.getDaily().getData()
                    .get(0).getMoonPhase())));
            // When hasPrecipType returns true, a bracketed precipitation label is put in front of
            // the percentage. Without a label, trim() removes the leading space.
            StringBuilder builder = new StringBuilder();
            if (WeatherUtils.hasPrecipType(context, currently.getPrecipType())) {
                builder.append("(");
                builder.append(WeatherUtils.precipTypeLabel(context, currently
                        .getPrecipType()));
                builder.append(")");
            }
            // A null probability counts as "0". With probability "0.5" and a label L, the text is
            // "(L) 50%"; without a label it is " 50%", which is trimmed to "50%". If parsing
            // fails, " 0" follows the space that was already appended.
            try {
                builder.append(" ");
                builder.append((int) (100 * Float.parseFloat(currently
                        .getPrecipProbability() == null ? "0" : currently
                        .getPrecipProbability())));
            } catch (NumberFormatException nfe) {
                builder.append(" 0");
            }
            builder.append("%");
            views.chanceOfRainText.setText(builder.toString().trim());
            // Sunrise and sunset are Unix seconds. Multiplying by 1000L gives long milliseconds,
            // which are then shifted by utcOffsetMillis; the 12-hour pattern adds the marker
            // through "a".
            if (!isTwelveHourFormat) {
                views.sunriseText.setText(DateFormatter.format(weather.getDaily().getData()
                        .get(0).getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
                views.sunsetText.setText(DateFormatter.format(weather.getDaily().getData()
                        .get(0).getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm"));
            } else {
                views.sunriseText.setText(DateFormatter.format(weather.getDaily().getData()
                        .get(0).getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                views.sunsetText.setText(DateFormatter.format(weather.getDaily().getData()
                        .get(0).getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a"));
            }
            // Prints up to six decimals and drops trailing zeros: 0.5 gives "0.5", 0.0 gives "0",
            // and 0.1234567 gives "0.123457".
            DecimalFormat formatter = new DecimalFormat("#0.######");
            views.windSpeedText.setText(WeatherUtils.formatWindSpeed(context,currently.getWindSpeed()));
            // Millimetres are used when PRECIPITATION_UNIT is unset. Any other stored value shows
            // the intensity unconverted with the inch unit.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(String.valueOf(formatter.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                views.precipitationText.setText(formatter.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // In Fahrenheit mode the stored values are shown unconverted; otherwise each value
            // goes through WeatherUtils.toCelsius before rounding.
            if (isFahrenheit) {
                views.apparentTemperatureText.setText(Math.round(currently.getApparentTemperature()) + "");
                views.temperatureUnitText.setText("f");
                views.temperatureText.setText(Math.round(currently.getTemperature()) + "");
                views.minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
                views.maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                views.apparentTemperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                views.temperatureUnitText.setText("c");
                if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                    views.temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                } else {
                    views.temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                }
                views.minTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
                views.maxTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            }
            // Passes this as the adapter's callback and null for the other listener, and calls
            // refresh after setAdapter.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourlyData, utcOffsetMillis, isFahrenheit, isTwelveHourFormat, null,this);
            LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.hourlyList.setLayoutManager(hourlyLayoutManager);
            views.hourlyList.setItemAnimator(new DefaultItemAnimator());
            views.hourlyList.setAdapter(hourlyAdapter);
            hourlyAdapter.refresh();
            // The daily list gets the timezone name, not utcOffsetMillis.
            DailyAdapter dailyAdapter = new DailyAdapter(context, dailyData, timezone, isFahrenheit, null,null);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dailyList.setLayoutManager(dailyLayoutManager);
            views.dailyList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is off so this list moves with its scrolling parent instead of
            // scrolling on its own.
            views.dailyList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 600 is in pixels, not dp, and is applied only on API 23 and up.
                views.dailyList.setMinimumHeight(600);
            }
            views.dailyList.setAdapter(dailyAdapter);
            dailyAdapter.refresh();

            // Reports the touch to indicatorListener, then hands it to the list's own onTouchEvent
            // and returns that result, so scrolling still works.
            views.hourlyList.setOnTouchListener((listView, event) -> {
                if (indicatorListener != null) {
                    indicatorListener.onUserScroll();
                }
                return views.hourlyList.onTouchEvent(event);
            });
        }
    }

    /**
     * Unlike bindBannerViews, this sets up the clock views, unlock bar and buttons even when
     * weather is null; only the weather values need data. Any exception is logged and stops
     * binding at the point where it occurred.
     */
    private void bindHomeViews(View view, LockScreenHolder views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isTwelveHourFormat = Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.lockSummaryText = view.findViewById(R.id.tv_summary_lock);
            views.lockTemperatureUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourText = view.findViewById(R.id.tv_time_hour_lock);
            views.periodText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dateText = view.findViewById(R.id.tv_time_day_lock);
            views.lockTemperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.lockMaxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            views.lockMinTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            views.lockWindSpeedText = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            views.lockHourlyList = view.findViewById(R.id.rv_hour_weather);
            views.settingsButton = view.findViewById(R.id.iv_setting_lock);
            views.cameraButton = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);

            // Saved in fields so the minute tick can update these views later.
            timeText = views.hourText;
            periodText = views.periodText;

            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
                @Override
                public void onUnlock() {
                    if (indicatorListener != null) {
                        indicatorListener.onUnlock();
                    }
                }
            });

            // Returning false lets the bar's own touch handling still run after onUnlockTouch is
            // reported.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    indicatorListener.onUnlockTouch();
                    return false;
                }
            });

            // Reports the click first, then opens the settings dialog tied to this page's holder.
            views.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.handleClick(view, true);
                    showRenameDialog(views, view);
                }
            });

            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.handleClick(view, true);
                }
            });


            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                int icon = WeatherUtils.getIconResource(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    icon = R.drawable.humidity;
                }
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(address);
                // The date comes from the device clock and is set once at bind time; only the hour
                // text is refreshed each minute.
                views.dateText.setText(WeatherUtils.formatDate(context, System.currentTimeMillis()));
                views.lockSummaryText.setText(WeatherUtils.formatSummary(currently.getSummary(),context));
                views.thumbnailIcon.setImageResource(icon);
                // Fills the clock immediately instead of waiting up to a minute for the next tick.
                updateTime();
                views.lockWindSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.lockTemperatureText.setText(Math.round(currently.getTemperature()) + "");
                    views.lockMinTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    views.lockMaxTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    views.lockTemperatureUnitText.setText("f");
                } else {
                    views.lockTemperatureUnitText.setText("c");
                    if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                        views.lockTemperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    } else {
                        views.lockTemperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    }
                    views.lockMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))));
                    views.lockMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax()))));
                }
                ArrayList<DataHour> hourlyData = weather.getHourly().getData();
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourlyData, utcOffsetMillis, isFahrenheit, isTwelveHourFormat, null,this);
                LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.lockHourlyList.setLayoutManager(hourlyLayoutManager);
                views.lockHourlyList.setItemAnimator(new DefaultItemAnimator());
                views.lockHourlyList.setAdapter(hourlyAdapter);
                hourlyAdapter.refresh();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The dialog is built once per holder and reused. On each call the toggles are reset from
     * preferences, and a new Done listener replaces the previous one.
     */
    private void showRenameDialog(LockScreenHolder holder, View view) {
        if (holder.renameDialog == null) {
            holder.renameDialog = new Dialog(context);
            holder.renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature has to run before setContentView, otherwise the window throws
            // AndroidRuntimeException.
            holder.renameDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A system-alert window type lets the dialog appear from the Service context, which
            // has no activity window.
            holder.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.renameDialog.setContentView(dialogView);
            holder.renameDialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, dialogView, 90, -1);
        }
        ToggleButton lockScreenButton = holder.renameDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notify = holder.renameDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView done = holder.renameDialog.findViewById(R.id.tvDoneLock);
        // The notification state is a string key and the lock-screen state is a boolean key, so
        // each uses its matching getter.
        notify.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", context)));
        lockScreenButton.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The notification toggle can be changed only while online; offline it keeps the stored
        // value.
        if (networkChecker.isConnected()) {
            notify.setClickable(true);
        } else {
            notify.setClickable(false);
        }

        // The steps run in this order: report the click, close the dialog, broadcast unlock, apply
        // the notification choice, and then, only if the lock toggle is off, save false, stop
        // ServiceLockScreen and unlock. Turning the lock toggle on writes nothing.
        done.setOnClickListener(v -> {
            clickListener.handleClick(v, false);
            holder.renameDialog.dismiss();
            sendUnlockBroadcast();
            // Offline, the notification choice is neither applied nor saved; a toast is shown
            // instead.
            if (networkChecker.isConnected()) {
                if (notify.isChecked()) {
                    NotificationController.start(context);
                    preferences.saveStringSPR("KEY_NOTIFICATION", "true", context);
                } else {
                    NotificationController.stop(context);
                    preferences.saveStringSPR("KEY_NOTIFICATION", "false", context);

                }
            } else {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

            if (!lockScreenButton.isChecked()) {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                stopLockService();
                indicatorListener.onUnlock();
            }
        });
        holder.renameDialog.show();
    }

    private void stopLockService() {
        // stopService has no effect if the service is not running.
        context.stopService(new android.content.Intent(context,
                ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Implicit broadcast with the app's unlock action; any receiver registered for that action
        // gets it.
        android.content.Intent intent = new android.content.Intent(
                "braritia.accuwaether.weatherforecast.weatherlive.unlock");

        context.sendBroadcast(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The store unregistration runs on every page removal, not once per adapter.
        container.removeView((View) object);

        WeatherShared.dayForecastStore.unregister(this);
        WeatherShared.settingsStore.unregister(this);
        WeatherShared.alertStore.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void updateTime() {
        // Skipped until bindHomeViews has stored the clock views.
        if (timeText != null && periodText != null) {
            try {
                // The 12-hour setting is read again on each tick, so a change appears within a
                // minute without rebinding. 24-hour mode clears the marker view; 12-hour mode
                // writes the "hh:mm" time and the "a" marker into separate views.
                if (!Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    periodText.setText("");
                } else {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String period = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(time);
                    periodText.setText(period);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

}
