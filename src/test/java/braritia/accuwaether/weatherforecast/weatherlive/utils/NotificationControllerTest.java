/*
 * Exercises NotificationController under Robolectric against a test server started once for the
 * class. The test saves one address, starts the controller, then runs the NotificationService that
 * was queued. It checks the ongoing notification before and after a fetch, then finds the
 * half-hour alarm and fires its receiver by hand with Fahrenheit switched on. Last, it stops the
 * controller and checks that the alarm, the notification and any further service start are all
 * gone.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import braritia.accuwaether.weatherforecast.weatherlive.TestSupport;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.receiver.AlarmOngoingNotification;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void theOngoingNotificationShowsFreshWeatherWhileOnAndGoesWithStop() throws Exception {
        TestSupport.saveAddresses(app, 0, TestSupport.address("Hanoi", 21.03, 105.85));
        NotificationController.start(app);
        runNotificationService();
        // This first text is read straight after the service's first run, before the wait below
        // sees any change.
        assertEquals("Hanoi|20°C (Light Rain)", text());
        assertTrue((notifications.getNotification(NotificationService.NOTIFICATION_ID).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Blocks until the notification text differs from the first one, meaning fresh weather has
        // replaced it.
        TestSupport.waitFor(() -> !text().equals("Hanoi|20°C (Light Rain)"));
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "21.03,105.85");
        // The fetched temperature is converted from Fahrenheit to Celsius and rounded, for example
        // 68 becomes (68 - 32) * 5 / 9 = 20.
        assertEquals("Hanoi|" + Math.round((fetched.getCurrently().getTemperature() - 32) * 5 / 9) + "°C (" + fetched.getCurrently().getSummary() + ")", text());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Only the alarm that repeats every half hour is used; get() throws if there is none,
        // which fails the test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(scheduled -> scheduled.interval == AlarmManager.INTERVAL_HALF_HOUR).findFirst().get();
        assertEquals(AlarmOngoingNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // Calling onReceive with the alarm's saved intent stands in for the alarm firing, and the
        // service start it queues is consumed on the next line.
        new AlarmOngoingNotification().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        runNotificationService();
        // With the Fahrenheit preference set, the fetched value is only rounded, with no
        // conversion.
        assertEquals("Hanoi|" + Math.round(fetched.getCurrently().getTemperature()) + "°F (" + fetched.getCurrently().getSummary() + ")", text());

        NotificationController.stop(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(notifications.getNotification(NotificationService.NOTIFICATION_ID));
        // After stop, a receiver call with an empty intent must leave no service start queued.
        new AlarmOngoingNotification().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void runNotificationService() {
        // Each call takes the next queued start, so every start is consumed in order; a null here
        // fails on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    private String text() {
        Notification shown = notifications.getNotification(NotificationService.NOTIFICATION_ID);
        // Title and body are joined with "|" so a single assertion checks both.
        return shown.extras.getString(Notification.EXTRA_TITLE) + "|" + shown.extras.getString(Notification.EXTRA_TEXT);
    }
}
