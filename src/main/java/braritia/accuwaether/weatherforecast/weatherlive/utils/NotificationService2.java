package braritia.accuwaether.weatherforecast.weatherlive.utils;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.receiver.AlarmOngoingNotification;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Turns the ongoing weather notification on and off. While it is on, a repeating alarm has
 * AlarmOngoingNotification show it again with fresh data.
 */
public class NotificationService2 {
    public static void start(Context context) {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION_ONGOING", "true", context);
        updateNotification(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, alarmIntent(context));
    }

    public static void stop(Context context) {
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION_ONGOING", "false", context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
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
}
