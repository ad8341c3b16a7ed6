/*
 * Drives MainActivity's unit settings dialog through one change ended by Done and a second change
 * ended by Back. After Done it checks the stored choices, the calls to observers on the shared
 * weather stores, the widget update broadcast, the notification service start and that the dialog
 * is gone. After Back it checks that the new choice was not stored. open, pick and shown are the
 * helpers that tap the dialog and read its rows.
 */
package braritia.accuwaether.weatherforecast.weatherlive.custom;

import braritia.accuwaether.weatherforecast.weatherlive.MainActivity;
import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;
import braritia.accuwaether.weatherforecast.weatherlive.weather.WeatherShared;
import braritia.accuwaether.weatherforecast.weatherlive.weather.events.screen.ScreenEvents;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Test
    public void doneStoresTheChoicesAndOtherExitsStoreNothing() {
        // The ongoing notification is switched on first, and the test expects Done to start
        // NotificationService because of it.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION_ONGOING", "true", app);
        // A one-element array, because the lambda can only capture an effectively final variable.
        int[] told = {0};
        ScreenEvents observer = () -> told[0]++;
        // One observer on five stores counts all their notifications together.
        WeatherShared.hourForecastStore.register(observer);
        WeatherShared.dayForecastStore.register(observer);
        WeatherShared.currentWeatherStore.register(observer);
        WeatherShared.alertStore.register(observer);
        WeatherShared.settingsStore.register(observer);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View dialog = open();
        // The defaults, shown before any choice is made.
        assertEquals("System|km/h|mbar|mm", shown(dialog));
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.tg_time_format).performClick();
        // Positions are zero-based list items: date item 1 is stored as "dd/MM/yyyy", distance
        // item 2 as "Ms", and pressure and precipitation item 1 as "inHg" and "in".
        pick(dialog, R.id.rl_date_format, 1);
        pick(dialog, R.id.rl_distance_format, 2);
        pick(dialog, R.id.rl_pressure_format, 1);
        pick(dialog, R.id.rl_precipitation_format, 1);
        dialog.findViewById(R.id.btn_done).performClick();
        // Idling runs what Done posted before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", app));
        assertEquals("dd/MM/yyyy|Ms|inHg|in", SharedPreference.getString(app, "DATE_FORMAT", "") + "|"
                + SharedPreference.getString(app, "WIND_SPEED_UNIT", "") + "|" + SharedPreference.getString(app, "PRESSURE_UNIT", "")
                + "|" + SharedPreference.getString(app, "PRECIPITATION_UNIT", ""));
        // Six calls over five stores, so at least one store is told more than once.
        assertEquals(6, told[0]);
        // Only the first broadcast is checked, and it must be the widget update.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UnitSettingsDialog"));
        assertFalse(activity.isFinishing());

        dialog = open();
        assertTrue(dialog.<android.widget.ToggleButton>findViewById(R.id.tg_temperature).isChecked());
        // On reopening, the stored "Ms" is shown as "m/s", with pressure and precipitation as
        // stored.
        assertTrue(shown(dialog).endsWith("|m/s|inHg|in"));
        // Choosing km/h again and then leaving with Back must leave "Ms" stored.
        pick(dialog, R.id.rl_distance_format, 0);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UnitSettingsDialog"));
        assertEquals("Ms", SharedPreference.getString(app, "WIND_SPEED_UNIT", ""));
    }

    private View open() {
        activity.findViewById(R.id.btn_units).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getView throws if no fragment carries that tag, that is, if the tap did not open the
        // dialog.
        return ((UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("UnitSettingsDialog")).getView();
    }

    private String shown(View dialog) {
        // Joins the four list-choice rows in a fixed order, so that one assertion covers all of
        // them.
        return text(dialog, R.id.tv_date_format) + "|" + text(dialog, R.id.tv_distance_format) + "|"
                + text(dialog, R.id.tv_pressure_format) + "|" + text(dialog, R.id.tv_precipitation_format);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, then the list item at the position in the list that opens.
     */
    private void pick(View dialog, int row, int position) {
        dialog.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Measuring the chooser's list 600 px wide and at most 2000 tall, then laying it out,
        // binds its rows. findViewHolderForAdapterPosition returns null for a position that has no
        // bound row.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 600, items.getMeasuredHeight());
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
