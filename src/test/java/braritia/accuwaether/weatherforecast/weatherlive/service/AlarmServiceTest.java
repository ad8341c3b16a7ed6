/*
 * Robolectric test of the daily weather notification. NotificationController.start schedules a
 * daily repeating alarm whose PendingIntent targets AlarmService, and it starts the
 * ongoing-notification service. The test replays the alarm's intent into AlarmService by hand and
 * reads notification 1100 from the shadow NotificationManager. The default time zone is shifted so
 * that the local time is just past the daily hour, and the After method puts the zone back. The
 * test server answers the fresh fetch, whose result replaces the stored weather in the
 * notification.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.MainActivity;
import braritia.accuwaether.weatherforecast.weatherlive.TestSupport;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.NotificationController;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone in force before the test, kept so the change made in the test does not leak into
     * other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theDailyAlarmShowsStoredThenFreshWeatherOnceLeavesTheOngoingOneAndNothingWithoutAnAddress() throws Exception {
        // A zone in which it is now one minute past the daily hour, inside the alarm's window.
        int offset = (int) ((NotificationController.DAILY_NOTIFICATION_HOUR * 60 + 1 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
        // The offset lies in 0..1439, formatted as hours and minutes, e.g. 511 becomes
        // "GMT+08:31".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        // One stored address whose stored weather is shown first and is replaced after a fetch, as
        // the later assertions show.
        TestSupport.saveAddresses(app, 0, TestSupport.address("Hanoi", 21.03, 105.85));
        NotificationController.start(app);
        // Kept to start the ongoing NotificationService by hand later.
        Intent ongoing = shadowOf(app).getNextStartedService();
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        // The alarm fires exactly on the daily hour, minute 0, in the shifted zone, and repeats
        // every day.
        assertEquals(NotificationController.DAILY_NOTIFICATION_HOUR + ":0 " + AlarmManager.INTERVAL_DAY,
                at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " " + daily.interval);
        // The intent inside the alarm's PendingIntent, replayed straight into the service instead
        // of waiting for the alarm.
        Intent alarm = shadowOf(daily.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // Runs synchronously, so notification 1100 already carries the stored weather when it is
        // read.
        Robolectric.setupService(AlarmService.class).onHandleIntent(alarm);
        Notification shown = notifications.getNotification(1100);
        assertEquals("Hanoi|20°C (Light Rain)", shown.extras.getString(Notification.EXTRA_TITLE) + "|" + shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The fresh fetch lands later: wait until the stored weather is under a minute old and the
        // text differs from the stored one.
        TestSupport.waitFor(() -> System.currentTimeMillis() - weather().getUpdatedTime() < 60000
                && !notifications.getNotification(1100).extras.getString(Notification.EXTRA_TEXT).equals("20°C (Light Rain)"));
        WeatherEntity fetched = weather();
        // The server's temperature is in Fahrenheit and the notification shows Celsius, rounded:
        // e.g. 68 gives (68 - 32) * 5 / 9 = 20, "20°C (...)".
        assertEquals(Math.round((fetched.getCurrently().getTemperature() - 32) * 5 / 9) + "°C (" + fetched.getCurrently().getSummary() + ")",
                notifications.getNotification(1100).extras.getString(Notification.EXTRA_TEXT));

        app.getSystemService(NotificationManager.class).cancelAll();
        // A second run on the same day posts nothing; clearing DAILY_NOTIFICATION_FLAG below is
        // what lets later runs post again.
        Robolectric.setupService(AlarmService.class).onHandleIntent(alarm);
        assertNull(notifications.getNotification(1100));

        // The ongoing notification, then a daily one: the ongoing one keeps its channel and its tap.
        Robolectric.buildService(NotificationService.class, ongoing).create().startCommand(0, 1);
        PreferenceHelper.saveStringSPR("braritia.accuwaether.weatherforecast.weatherlive.DAILY_NOTIFICATION_FLAG", "", app);
        Robolectric.setupService(AlarmService.class).onHandleIntent(alarm);
        Notification stays = notifications.getNotification(NotificationService.NOTIFICATION_ID);
        assertNotNull(notifications.getNotification(1100));
        // Posting the daily notification must not delete the ongoing notification's channel.
        assertFalse(notifications.isChannelDeleted(stays.getChannelId()));
        // Under Robolectric, sending the tap intent records the started activity instead of
        // opening it.
        stays.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PreferenceHelper.saveStringSPR("braritia.accuwaether.weatherforecast.weatherlive.DAILY_NOTIFICATION_FLAG", "", app);
        // With the flag cleared but no address saved, the run posts no notification.
        PreferenceHelper.saveObjectSPR(new ArrayList<>(), "KEY_ADDRESS_LIST", app);
        Robolectric.setupService(AlarmService.class).onHandleIntent(alarm);
        assertNull(notifications.getNotification(1100));
    }

    /**
     * Cached weather is keyed by "latitude,longitude".
     */
    private WeatherEntity weather() {
        return ApplicationModules.getInstants().getWeatherData(app, "21.03,105.85");
    }
}
