/*
 * Starts NotificationService when the alarm broadcast arrives, but only if the
 * ongoing-notification preference is on. With the preference off, the broadcast does nothing.
 */
package braritia.accuwaether.weatherforecast.weatherlive.receiver;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.service.NotificationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                Intent intentService = new Intent(context, NotificationService.class);
                context.startService(intentService);
            }
        } catch (Exception e) {
            // Any failure while reading the preference or starting the service is logged instead
            // of escaping onReceive.
            DebugLog.loge(e);
        }
    }
}
