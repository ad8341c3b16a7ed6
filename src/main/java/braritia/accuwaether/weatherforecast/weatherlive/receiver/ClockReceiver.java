/*
 * On every broadcast it receives, logs a tick and refreshes the app widgets through
 * WeatherUtils.updateWidgets, without reading the intent's contents.
 */
package braritia.accuwaether.weatherforecast.weatherlive.receiver;

import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        WeatherUtils.updateWidgets(context);
    }
}
