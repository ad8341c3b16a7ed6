/*
 * Tests the lock screen path. LockScreenReceiver restarts the LockScreen service, which starts
 * ServiceLockScreen and adds a window holding a two-page pager. The tests read the weather shown
 * for the saved Hanoi address and unlock by sliding. They turn the feature off in its settings and
 * leave through share, rate and camera. They also check when the receiver starts the service at
 * all. The @Before step runs first, so the preference is on and weather exists. showAfter and the
 * helpers below drive the receiver, the windows and the touch events.
 */
package braritia.accuwaether.weatherforecast.weatherlive.receiver;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.TestSupport;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.service.LockScreen;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;
import braritia.accuwaether.weatherforecast.weatherlive.service.ServiceLockScreen;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lockScreenOnWithWeather() {
        // One address at the coordinates of WEATHER_JSON, with its weather stored under the
        // current time as the update time.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        TestSupport.saveAddresses(app, System.currentTimeMillis(), TestSupport.address("Hanoi", 21.03, 105.85));
    }

    @Test
    public void bootShowsTheWeatherPagesAndSlidingToTheEndUnlocks() {
        ViewGroup pager = showAfter(Intent.ACTION_BOOT_COMPLETED);
        // Page 0 of the pager is the home page and page 1 the details page.
        View home = pager.getChildAt(0);
        View details = pager.getChildAt(1);
        // Expected from WEATHER_JSON in Celsius: 68 °F is 20, 59 and 77 °F are 15 and 25, and 10
        // mph is 16 km/h.
        assertEquals("Hanoi|20|c|15|25|Light Rain|16 km/h", texts(home, R.id.tv_address_lock, R.id.tv_temperature_lock,
                R.id.tv_type_temperate_lock, R.id.tv_temperature_min_lock, R.id.tv_temperature_max_lock, R.id.tv_summary_lock, R.id.tv_wind_speed));
        // Only the shape of the clock is checked, two digits, a colon, two digits, since it shows
        // the current time.
        assertTrue(texts(home, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        // More values from WEATHER_JSON as the details page writes them. 66.2 °F becomes 19 and a
        // bearing of 90 becomes E. 0.83 and 0.37 become 83 % and 37 %, and 1012.4 becomes 1012
        // mbar. 0.1 in of precipitation becomes 2.54 mm, and moon phase 0.5 becomes Full moon. The
        // dew point 59 is expected as stored.
        assertEquals("19|E|83 %|37 %|1012 mbar|59|3 (Moderate)|(Rain) 30%|2.54 mm|06:10|17:02|Full moon", texts(details,
                R.id.tvWillHome, R.id.tv_wind_details, R.id.tvHumidity, R.id.tvCloudCover, R.id.tvPressure, R.id.tvDewPoint,
                R.id.tv_uv_index, R.id.tv_chance_of_rain, R.id.tvPrecipitation, R.id.tvSunrise, R.id.tvSunset, R.id.tv_moon_phases));
        // The lists hold the two hourly entries and the one daily entry of WEATHER_JSON.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_hour_lock_details)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());

        View bar = home.findViewById(R.id.iv_unlock);
        // Sliding to half the bar's width keeps the window, while sliding the full width removes
        // it and so unlocks.
        slide(bar, bar.getWidth() / 2);
        assertEquals(1, windows().size());
        slide(bar, bar.getWidth());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void itsSettingsTurnTheLockScreenOffAndTheNotificationOn() {
        ViewGroup pager = showAfter(Intent.ACTION_SCREEN_ON);
        // In the settings dialog, pressing both toggles turns the notification on and the lock
        // screen off, and Done applies them.
        pager.getChildAt(0).findViewById(R.id.iv_setting_lock).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.tg_notifi_screen_menu).performClick();
        settings.findViewById(R.id.tg_lock_screen_menu).performClick();
        settings.findViewById(R.id.tvDoneLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals("true|true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app) + "|" + PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", app));
        // Done starts the notification service and stops ServiceLockScreen, and the lock window is
        // gone.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void shareRateAndCameraStartTheirAppsAndUnlock() {
        int[] buttons = {R.id.iv_share_details_lock, R.id.iv_rate_details_lock, R.id.iv_camera_lock};
        String[] actions = {Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA};
        // Each tap unlocks and removes the window, so the lock screen is shown again for each
        // button. The two arrays are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            ViewGroup pager = showAfter(Intent.ACTION_SCREEN_ON);
            pager.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], shadowOf(app).getNextStartedActivity().getAction());
            assertTrue(windows().isEmpty());
        }
    }

    @Test
    public void theReceiverStartsItOnlyOnScreenOnOrBootWithoutACall() {
        // Reading the call state needs this permission. The test then expects the
        // ServiceLockScreen created next to react to the screen broadcasts sent after it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildService(ServiceLockScreen.class).create();
        // Screen off stops LockScreen and starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // During a ringing call, screen on starts nothing; once the call is idle, it starts
        // LockScreen.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the preference off, screen on starts nothing.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The receiver gets the action; the lock screen it starts shows its window, laid out on a
     * phone-sized screen.
     */
    private ViewGroup showAfter(String action) {
        // The receiver is called directly. It stops LockScreen before starting it again. The
        // started intent then builds the service, which in turn starts ServiceLockScreen.
        new LockScreenReceiver().onReceive(app, new Intent(action));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LockScreen.class, started).create();
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewGroup pager = (ViewGroup) windows().get(0);
        // An exact 1080 by 1920 layout gives the pages and the unlock bar real sizes, which slide
        // reads through getWidth.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        return pager;
    }

    private List<View> windows() {
        // The window manager shadow lists the views added as windows; the lock screen's pager is
        // the first of them.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    private String texts(View page, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // No separator goes before the first text.
            texts.append(texts.length() == 0 ? "" : "|").append(((TextView) page.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private void slide(View bar, int toX) {
        long time = SystemClock.uptimeMillis();
        // Down at x 1, then a move to toX and the release there, 50 ms apart, all at y 10; idling
        // afterwards runs what the release posts.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
