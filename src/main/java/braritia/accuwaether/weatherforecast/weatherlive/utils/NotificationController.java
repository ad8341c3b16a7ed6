/*
 * start saves the on flag, shows the notification at once through NotificationService, then
 * schedules both alarms. stop clears the flag, cancels both alarms and removes the notification.
 * Cancelling works because alarmIntent and dailyIntent build the same PendingIntents on every
 * call.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.receiver.AlarmOngoingNotification;
import braritia.accuwaether.weatherforecast.weatherlive.service.AlarmService;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

/**
 * Turns the ongoing weather notification on and off. While it is on, a repeating alarm has
 * AlarmOngoingNotification show it again with fresh data, and a daily alarm has AlarmService show
 * the day's weather at the start of DAILY_NOTIFICATION_HOUR.
 */
public class NotificationController {
    /**
     * Used both for the first daily trigger and as the HOUR_OF_DAY extra that AlarmService
     * receives.
     */
    public static final int DAILY_NOTIFICATION_HOUR = 7;

    public static void start(Context context) {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION_ONGOING", "true", context);
        updateNotification(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first repeat comes half an hour out, since the notification was just shown; RTC does
        // not wake the device, so repeats wait until it is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, alarmIntent(context));
        // Today at 7:00:00 in the device zone; after that hour the trigger is in the past, so
        // AlarmManager fires it at once and then daily.
        Calendar daily = Calendar.getInstance();
        daily.set(Calendar.HOUR_OF_DAY, DAILY_NOTIFICATION_HOUR);
        daily.set(Calendar.MINUTE, 0);
        daily.set(Calendar.SECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, daily.getTimeInMillis(), AlarmManager.INTERVAL_DAY, dailyIntent(context));
    }

    public static void stop(Context context) {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION_ONGOING", "false", context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
        alarmManager.cancel(dailyIntent(context));
        // Removes whatever NotificationService posted under its id.
        NotificationManagerCompat.from(context).cancel(NotificationService.NOTIFICATION_ID);
    }

    /**
     * Shows the notification again, with the current units.
     */
    public static void updateNotification(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmOngoingNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code 0 is shared with alarmIntent, but a broadcast and a service PendingIntent to
     * different components stay separate.
     */
    private static PendingIntent dailyIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, AlarmService.class)
                .putExtra("HOUR_OF_DAY", DAILY_NOTIFICATION_HOUR), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
