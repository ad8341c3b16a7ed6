/*
 * Robolectric tests of the weather widget, its refresh work and its hourly list. Widgets are
 * created through the shadow AppWidgetManager, and taps are simulated by broadcasting to
 * WeatherWidget with the action in an extra; what the widget shows is read back as text from its
 * rendered views. A refresh tap queues a job for WidgetService, and the test builds the matching
 * work intent and runs onHandleWork itself, then waits for the progress view to hide. A shadow
 * records which list views were told their data changed, and a Before method resets
 * JobIntentService's static enqueuer map so each test's jobs reach that test's JobScheduler.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.AppConfig;
import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.TestSupport;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.receiver.ClockReceiver;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WeatherWidget;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.hourly.WidgetHourlyService;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceTest.ListRecordingAppWidgetManager.class)
public class WidgetServiceTest {
    /**
     * Name of the extra that carries the action; it and the action strings must match the
     * provider's exactly.
     */
    private static final String ACTION = "braritia.accuwaether.weatherforecast.weatherliveWIDGET_ACTION";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Creates widgets and renders the current view of each one for the assertions.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The app widget manager, recording the lists told that their data changed, as a launcher
     * would hear it.
     */
    @Implements(AppWidgetManager.class)
    public static class ListRecordingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static because Robolectric creates the shadow itself; the test clears it right before
         * the step it checks.
         */
        static final List<Integer> changedLists = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            changedLists.add(viewId);
        }
    }

    /**
     * JobIntentService keeps the job scheduler of the first test that queued work: each test gets
     * its own.
     */
    @Before
    public void forgetEarlierJobSchedulers() throws Exception {
        // A private static field of the support library, read by reflection; if it were renamed,
        // setup would throw and every test would fail.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void theWidgetShowsItsAddressMovesOnAndRedrawsOnResizeAndClockChanges() {
        // Two addresses with fresh stored weather, so the widget draws without fetching.
        TestSupport.saveAddresses(app, System.currentTimeMillis(), TestSupport.address("Hanoi", 21.03, 105.85), TestSupport.address("London", 51.5, -0.12));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        assertEquals("Hanoi|20°C|Light Rain|16 km/h", shown(id, R.id.widget_address, R.id.widget_temperature, R.id.widget_summary, R.id.widget_wind));
        // At the default size the daily section stays hidden.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_daily_section).getVisibility());

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 420);
        // A 320 by 420 size is enough to show the daily section; the redraw is posted to the main
        // looper, hence the idle.
        widgets.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, options);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_daily_section).getVisibility());

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // A time change redraws with the unit now in force: 20°C becomes 20 * 9 / 5 + 32 = 68°F.
        new ClockReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("68°F", shown(id, R.id.widget_temperature));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        Robolectric.setupService(WidgetService.class);
        // Within thirty minutes of main-looper time the service redraws on its own, picking up the
        // switch back to Celsius.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("20°C", shown(id, R.id.widget_temperature));

        ListRecordingAppWidgetManager.changedLists.clear();
        act(id, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_NEXT");
        // London's weather fields are blank, while the hourly and then the daily list are told to
        // reload, in that order.
        assertEquals("London||||", shown(id, R.id.widget_address, R.id.widget_temperature, R.id.widget_summary, R.id.widget_date, R.id.widget_wind));
        assertEquals(Arrays.asList(R.id.widget_hourly_list, R.id.widget_daily_list), ListRecordingAppWidgetManager.changedLists);
        act(id, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_NEXT");
        // Next then previous lands back on London.
        act(id, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_PREVIOUS");
        assertEquals("London", shown(id, R.id.widget_address));
    }

    @Test
    public void refreshFetchesStaleWeatherAndRedrawsAndTheHourlyListPagesOn() throws Exception {
        // The stored weather is stale, so the refresh must fetch.
        TestSupport.saveAddresses(app, 0, TestSupport.address("Hanoi", 21.03, 105.85));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        Intent work = refresh(id);
        // The progress view shows as soon as the tap lands, before any work runs.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility());

        runWork(work);
        TestSupport.waitFor(() -> System.currentTimeMillis() - weather("21.03,105.85").getUpdatedTime() < 60000
                && widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility() == View.GONE);
        WeatherEntity fetched = weather("21.03,105.85");
        // Fahrenheit from the server shown in rounded Celsius, e.g. 68 gives 20°C.
        assertEquals(Math.round((fetched.getCurrently().getTemperature() - 32) * 5 / 9) + "°C", shown(id, R.id.widget_temperature));

        RemoteViewsService.RemoteViewsFactory hours = Robolectric.setupService(WidgetHourlyService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        hours.onDataSetChanged();
        // A page holds six hours.
        assertEquals(6, hours.getCount());
        int firstHour = firstHour(hours);
        act(id, "braritia.accuwaether.weatherforecast.weatherlive.WIDGET_HOURLY_NEXT");
        hours.onDataSetChanged();
        // The next page starts six hours later, wrapping at midnight: e.g. 21 becomes 3.
        assertEquals((firstHour + 6) % 24, firstHour(hours));
    }

    @Test
    public void aCurrentAddressIsLocatedFirstAFailedFetchMarksTheAddressAndOfflineEndsTheRefresh() throws Exception {
        // A current-location entry with no coordinates, which must be located before any weather
        // can be fetched.
        Address current = new Address();
        current.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(Arrays.asList(current), "KEY_ADDRESS_LIST", app);
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        String reachable = AppConfig.BASE_URL;
        // With the server unreachable, the refresh still ends with the progress view hidden.
        AppConfig.BASE_URL = "http://127.0.0.1:1/";
        runWork(refresh(id));
        TestSupport.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility() == View.GONE);
        AppConfig.BASE_URL = reachable;
        runWork(refresh(id));
        // With the server back, the widget gains an address id with weather stored under it.
        TestSupport.waitFor(() -> WidgetStateHolder.getAddressId(app, id).length() > 0
                && weather(WidgetStateHolder.getAddressId(app, id)) != null
                && widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility() == View.GONE);
        assertEquals("Hanoi,Vietnam", shown(id, R.id.widget_address));

        AppConfig.BASE_URL = "http://127.0.0.1:1/";
        TestSupport.saveAddresses(app, 0, TestSupport.address("Hanoi", 21.03, 105.85), TestSupport.address("Lima", -12.05, -77.04));
        // Moves to Lima, whose fetch fails while the server is unreachable.
        act(id, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_NEXT");
        runWork(refresh(id));
        TestSupport.waitFor(() -> WidgetStateHolder.failedAddressIds.contains("-12.05,-77.04"));
        AppConfig.BASE_URL = reachable;
        // A failed fetch leaves no widget marked as refreshing.
        assertTrue(WidgetStateHolder.refreshingWidgetIds.isEmpty());

        // No active network: the refresh ends at once and the refresh button shows again.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runWork(refresh(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_refresh).getVisibility());
    }

    /**
     * Taps the refresh button; returns the work that the provider queued for WidgetService.
     */
    private Intent refresh(int id) {
        act(id, "braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH");
        // Checks that the tap queued a job for WidgetService; the test then builds the same extras
        // itself, since it runs the work by hand.
        assertEquals(WidgetService.class.getName(), app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        return new Intent().putExtra("braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH", "")
                .putExtra("ADDRESS_ENTITY_ID", WidgetStateHolder.getAddressId(app, id));
    }

    private int firstHour(RemoteViewsService.RemoteViewsFactory hours) {
        // Renders the first row and reads the first two characters of its hour text, e.g. "09:00"
        // gives 9.
        return Integer.parseInt(((TextView) hours.getViewAt(0).apply(app, null).findViewById(R.id.tv_hour_time)).getText().toString().substring(0, 2));
    }

    private void runWork(Intent work) {
        WidgetService service = Robolectric.setupService(WidgetService.class);
        // Runs the work on the test thread instead of through the job scheduler.
        service.onHandleWork(work);
    }

    private void act(int id, String action) {
        // An explicit broadcast to the provider; idling afterwards runs the updates it posted.
        app.sendBroadcast(new Intent(app, WeatherWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(ACTION, action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WeatherEntity weather(String key) {
        return ApplicationModules.getInstants().getWeatherData(app, key);
    }

    private String shown(int id, int... viewIds) {
        StringBuilder texts = new StringBuilder();
        for (int viewId : viewIds) {
            // Texts joined by "|", where an empty text leaves an empty field, e.g. "London||||".
            texts.append(texts.length() == 0 ? "" : "|").append(((TextView) widgets.getViewFor(id).findViewById(viewId)).getText());
        }
        return texts.toString();
    }
}
