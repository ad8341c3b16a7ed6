/*
 * Shared base for weather app-widget providers. Subclasses supply the row count, the widget class
 * and the drawing of one widget, while this class handles broadcasts and common formatting. On
 * each update it counts saved addresses and reads unit settings into fields, then calls
 * updateWidget for each id. Resize events store the widget's max height under a row-count key,
 * which the three height checks later read back to pick a layout tier. Button taps arrive as
 * broadcasts built by createActionIntent, and onReceive uses the action extra to page through
 * locations, queue a refresh, or advance the hourly or daily list.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets.base;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormatter;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.WindSpeed;
import braritia.accuwaether.weatherforecast.weatherlive.service.WidgetService;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetNavigator;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly.WidgetDailyService;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly.WidgetHourlyService;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * Subclasses implement the three abstract methods, and getRowCount should return 1 to 4 because
 * every height rule below covers only those counts.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily on the first action broadcast in onReceive, so it stays null until a widget
     * action arrives.
     */
    protected WidgetNavigator navigator;
    /**
     * Default until loadPreferences runs at the start of onUpdate, which sets it to "F" or "C".
     */
    protected String temperatureUnit = "C";
    /**
     * Default until loadPreferences sets it to "12h" or "24h".
     */
    protected String timeFormat = "12h";
    /**
     * Number of saved addresses, refreshed at the start of every onUpdate before any widget is
     * drawn, and zero until then.
     */
    protected int addressCount = 0;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The options bundle stores these values as boxed integers, which the cast unboxes. Width
        // is read only for the log below.
        int widgetMaxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int widgetMaxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count has its own stored-height key, so widgets that share a row count also
        // share one value and the last one resized wins. The threshold written to
        // WidgetStateHolder matches isHeightAboveThreshold: a two-row widget resized to 230 gives
        // true, since 230 >= 224. Other row counts store nothing.
        if (this.getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", widgetMaxHeight);

            if (widgetMaxHeight >= 100) {
                WidgetStateHolder.setHeightAboveThreshold(context, true);
            } else {
                WidgetStateHolder.setHeightAboveThreshold(context, false);
            }

        } else if (this.getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", widgetMaxHeight);

            if (widgetMaxHeight >= 224) {
                WidgetStateHolder.setHeightAboveThreshold(context, true);
            } else {
                WidgetStateHolder.setHeightAboveThreshold(context, false);
            }

        } else if (this.getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", widgetMaxHeight);

            if (widgetMaxHeight >= 345) {
                WidgetStateHolder.setHeightAboveThreshold(context, true);
            } else {
                WidgetStateHolder.setHeightAboveThreshold(context, false);
            }

        } else if (this.getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", widgetMaxHeight);

            if (widgetMaxHeight >= 468) {
                WidgetStateHolder.setHeightAboveThreshold(context, true);
            } else {
                WidgetStateHolder.setHeightAboveThreshold(context, false);
            }
        }

        // Redraws all widgets, not just this id, so layouts that depend on the new height or flag
        // pick it up. This runs even when the row count matched no branch.
        WeatherUtils.updateWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + widgetMaxWidth);
        DebugLog.loge("maxHeight: " + widgetMaxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Checks whether the stored widget height is large enough for the current row count.
     * For one and two rows, devices whose model starts with "SM-G950F" always pass.
     */
    protected boolean isHeightSufficient(Context context) {
        String model = Build.MODEL;
        int rowCount = this.getRowCount();

        // These are the lowest of three tiers. For one row the cut-offs are 89 here, 100 in
        // isHeightAboveThreshold and 125 in isHeightExtended, so a stored 110 passes the first two
        // checks and fails the third.
        if (rowCount == 1) {
            // The default of 1 means no resize has been recorded yet. It fails every threshold, so
            // the check is false until onAppWidgetOptionsChanged has stored a height, unless the
            // model prefix matches.
            int widgetMaxHeight1 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (widgetMaxHeight1 >= 89 || model.startsWith("SM-G950F")) {
                return true;
            }

        } else if (this.getRowCount() == 2) {
            int widgetMaxHeight2 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (widgetMaxHeight2 >= 198 || model.startsWith("SM-G950F")) {
                return true;
            }

        } else if (this.getRowCount() == 3) {
            int widgetMaxHeight3 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);

            if (widgetMaxHeight3 >= 308) {
                return true;
            }

        } else if (this.getRowCount() == 4) {

            int widgetMaxHeight4 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);

            if (widgetMaxHeight4 >= 417) {
                return true;
            }
        }

        // Also returned for a row count outside 1 to 4.
        return false;
    }

    /**
     * Reads the same keys as isHeightSufficient but uses the middle tier of thresholds. These
     * equal the ones onAppWidgetOptionsChanged uses to set the WidgetStateHolder flag, and no
     * device exception applies here.
     */
    protected boolean isHeightAboveThreshold(Context context) {
        int rowCount = this.getRowCount();

        if (rowCount == 1) {
            int widgetMaxHeight1 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (widgetMaxHeight1 >= 100) {
                return true;
            }

        } else if (this.getRowCount() == 2) {
            int widgetMaxHeight2 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (widgetMaxHeight2 >= 224) {
                return true;
            }

        } else if (this.getRowCount() == 3) {
            int widgetMaxHeight3 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (widgetMaxHeight3 >= 345) {
                return true;
            }

        } else if (this.getRowCount() == 4) {
            int widgetMaxHeight4 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (widgetMaxHeight4 >= 468) {
                return true;
            }
        }

        return false;
    }

    /**
     * Highest tier: a four-row widget with a stored 500 counts as above threshold (>= 468) but not
     * extended, which needs 560.
     */
    protected boolean isHeightExtended(Context context) {
        int rowCount = this.getRowCount();

        if (rowCount == 1) {
            int widgetMaxHeight1 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (widgetMaxHeight1 >= 125) {
                return true;
            }

        } else if (this.getRowCount() == 2) {
            int widgetMaxHeight2 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (widgetMaxHeight2 >= 270) {
                return true;
            }

        } else if (this.getRowCount() == 3) {
            int widgetMaxHeight3 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);

            if (widgetMaxHeight3 >= 415) {
                return true;
            }

        } else if (this.getRowCount() == 4) {

            int widgetMaxHeight4 = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);

            if (widgetMaxHeight4 >= 560) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins the weekday abbreviation, a comma and space, and the formatted date. The weekday is
     * skipped when DateFormatter's text already starts with that same abbreviation, so it never
     * appears twice.
     */
    protected String getDateLabel(Context context, String timeZone) {
        StringBuilder dateLabelBuilder = new StringBuilder();
        String dayName = UtilsLib.getDateTime(System.currentTimeMillis(), "EEE");
        String dateName = DateFormatter.formatDate(context, System.currentTimeMillis(), timeZone);

        if (!dateName.startsWith(dayName)) {
            dateLabelBuilder.append(dayName);
            dateLabelBuilder.append(", ");
        }

        dateLabelBuilder.append(dateName);
        // trim removes any surrounding whitespace that came from the formatted date.
        return dateLabelBuilder.toString().trim();
    }

    /**
     * Reads the WIND_SPEED_UNIT preference, defaulting to Kmh, and builds the rounded converted
     * speed, a space and the unit label. For example, with Kmh and a converted 12.6 the text is
     * "13 " followed by the distance_km string.
     */
    protected String formatWindSpeed(Context context, double actualWindSpeed) {
        StringBuilder stringBuilder = new StringBuilder();

        // The preference is read again in every branch, and a stored value that matches none of
        // the four units falls through to the last branch.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            // Math.round of a double yields a long, so the text never has a decimal part.
            stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKmh(actualWindSpeed))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_km));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toMs(actualWindSpeed))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_ms));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKnots(actualWindSpeed))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_knot));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            stringBuilder.append(String.valueOf(Math.round(WeatherUtils.toFts(actualWindSpeed))));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_fts));

        } else {
            // For an unmatched unit the input speed is only rounded, not converted, and gets the
            // distance_mi label.
            stringBuilder.append(String.valueOf(Math.round(actualWindSpeed)));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.distance_mi));
        }

        return stringBuilder.toString().trim();
    }

    /**
     * The check is case-sensitive: any value containing "Humid" shows the humidity drawable
     * instead of the icon mapped from iconCode. The lookup still runs first either way.
     */
    protected int getIconResource(String value, String iconCode) {
        int icon = WeatherUtils.getIconResource(iconCode);
        if (value.contains("Humid")) {
            icon = R.drawable.humidity;
        }

        return icon;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The address count and unit fields are refreshed before the loop, so every updateWidget
        // call sees current settings.
        addressCount = ApplicationModules.getAddressList(context).size();
        loadPreferences(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is drawn in its own try block, so an exception in one is printed and the
            // remaining ids still update.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so standard widget broadcasts still reach onUpdate and
        // onAppWidgetOptionsChanged. The code after it handles only intents that carry extras.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        // If an extra is missing, the action stays empty and the id stays -1. With no action,
        // nothing further happens.
        String action = "";
        int appWidgetId = -1;

        if (extras.containsKey("braritia.accuwaether.weatherforecast.weatherliveWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("braritia.accuwaether.weatherforecast.weatherliveWIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (!action.isEmpty()) {
            DebugLog.loge("[" + appWidgetId + "]: " + action);
            if (navigator == null) {
                navigator = new WidgetNavigator();
            }

            // The action is compared against the extra rather than intent.getAction(), because
            // createActionIntent appends the widget id to the intent action.
            if (action.equals("braritia.accuwaether.weatherforecast.weatherliveWIDGET_NEXT")) {
                navigator.next(context, appWidgetId, this.getWidgetClass());
            }

            if (action.equals("braritia.accuwaether.weatherforecast.weatherliveWIDGET_PREVIOUS")) {
                navigator.previous(context, appWidgetId, this.getWidgetClass());
            }

            if (action.equals("braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH")) {
                // The id is cleared from loadedAddressIds and the widget is marked refreshing
                // before updateWidgets, so the redraw that follows sees that state. The service is
                // queued afterwards with no Address object, only the id.
                String addressEntityId = WidgetStateHolder.getAddressId(context, appWidgetId);
                if (WidgetStateHolder.loadedAddressIds.contains(addressEntityId)) {
                    WidgetStateHolder.loadedAddressIds.remove(addressEntityId);
                }

                WidgetStateHolder.setRefreshing(appWidgetId, addressEntityId);

                WeatherUtils.updateWidgets(context);
                this.startRefreshService(context, null, addressEntityId);
            }

            if (action.equals("braritia.accuwaether.weatherforecast.weatherlive.WIDGET_HOURLY_NEXT")) {
                // Records the widget id as a string, then tells WeatherUtils that this widget's
                // data changed so the list content is requested again.
                WidgetStateHolder.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }

            if (action.equals("braritia.accuwaether.weatherforecast.weatherlive.WIDGET_DAILY_NEXT")) {
                WidgetStateHolder.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }
        }
    }

    /**
     * Connects the daily and hourly list views of one widget to their RemoteViewsService classes,
     * passing the widget id in each intent.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {
        // Set up daily forecast adapter
        Intent svcIntentDaily = new Intent(context, WidgetDailyService.class);
        svcIntentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent is turned into its own data URI because Intent.filterEquals ignores extras.
        // Without it, intents for different widget ids would compare equal and could share one
        // adapter.
        svcIntentDaily.setData(Uri.parse(svcIntentDaily.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.widget_daily_list, svcIntentDaily);
        // The empty view shows while the adapter has no items.
        views.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        // Set up hourly forecast adapter
        Intent svcIntentHourly = new Intent(context, WidgetHourlyService.class);
        svcIntentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same unique-URI step, this time for the hourly list.
        svcIntentHourly.setData(Uri.parse(svcIntentHourly.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.widget_hourly_list, svcIntentHourly);
        views.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    /**
     * Draws one widget. onUpdate calls it after loadPreferences, inside a try block per id.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Passed to WidgetNavigator when paging to the next or previous location.
     */
    public abstract Class getWidgetClass();

    /**
     * Selects which stored height key and thresholds apply. Only 1 to 4 are handled, and any other
     * value makes every height check return false.
     */
    public abstract int getRowCount();

    /**
     * Copies the time-format and temperature-unit settings into fields for subclasses to read
     * while drawing.
     */
    protected void loadPreferences(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Builds the broadcast behind a widget button; getClass targets the concrete subclass, so that
     * provider's onReceive handles it. The action gets the widget id appended, e.g. id 42 adds
     * "42", because PendingIntent matching ignores extras. With request code 0 and
     * FLAG_UPDATE_CURRENT, equal actions for two widgets would share one PendingIntent, and the
     * later extras would overwrite the earlier.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("braritia.accuwaether.weatherforecast.weatherliveWIDGET_ACTION", action)
                .setAction(action + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Queues WidgetService work carrying the refresh marker, the Address (null when called from
     * onReceive) and its id. An exception while queuing is logged and not rethrown.
     */
    protected void startRefreshService(Context context, Address address, String addressEntityId) {
        try {
            Intent serviceIntent = new Intent(context, WidgetService.class)
                    .putExtra("braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH",
                            "braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH")
                    .putExtra("ADDRESS_ENTITY", address)
                    .putExtra("ADDRESS_ENTITY_ID", addressEntityId);

            WidgetService.enqueueWork(context, serviceIntent);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
