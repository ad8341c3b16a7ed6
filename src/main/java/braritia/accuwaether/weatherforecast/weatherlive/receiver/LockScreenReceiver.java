/*
 * Decides on each broadcast whether the LockScreen service should run. With the lock-screen
 * preference off, it stops the lock screen at once. Otherwise it records the phone's call state,
 * stops the service, and starts it again only when the conditions allow; in every other case it
 * stops the lock screen.
 */
package braritia.accuwaether.weatherforecast.weatherlive.receiver;

import braritia.accuwaether.weatherforecast.weatherlive.utils.PhoneStateHelper;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.service.LockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.utility.UtilsLib;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * The call flags live on the receiver instance and change only when the call state can be
     * read. Otherwise they keep their last values, which start at false.
     */
    public volatile boolean callRinging = false;
    public volatile boolean callOffhook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lock screen disabled: stop it
        if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            WeatherUtils.stopLockScreen(context);
            return;
        }

        String action = intent.getAction();

        if (PhoneStateHelper.getInstance().isPhoneStateAvailable(context)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    callRinging = true;
                    break;
                // Answering or placing a call clears the ringing flag, so an answered call is
                // tracked as offhook only.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    callOffhook = true;
                    callRinging = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    callRinging = false;
                    callOffhook = false;
                    break;
            }
        }

        /**
         * Restart the lock screen only on screen on or boot, when no call is active.
         */
        final Intent lockScreenIntent = new Intent(context, LockScreen.class);
        // The service is stopped on every broadcast that gets this far. A screen-on or boot
        // broadcast therefore starts a fresh instance, while any other action, or no network,
        // leaves it stopped.
        context.stopService(lockScreenIntent);
        // Besides the call flags and the action, this needs a network connection, and the
        // preference is read a second time.
        if (UtilsLib.isNetworkConnect(context) && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) && !callOffhook
                && !callRinging && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                // if no address is saved, not start
                if (!ApplicationModules.getAddressList(context).isEmpty()) {
                    context.startService(lockScreenIntent);
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }
    }
}
