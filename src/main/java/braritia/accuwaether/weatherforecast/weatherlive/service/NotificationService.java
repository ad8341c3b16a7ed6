/*
 * Picks one address, shows its stored weather at once, and refreshes that weather only when it is
 * 15 minutes old or more and a network is up. The service is its own RequestListener:
 * onStartCommand starts the fetch, and onSuccess or onError finish it. The address field is shared
 * state, set in onStartCommand and read by showNotification for the title. Each path stops the
 * service, either at once or in a callback.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.MainActivity;
import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.Currently;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestListener;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestTag;
import braritia.accuwaether.weatherforecast.weatherlive.request.WeatherFetcher;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.utility.UtilsLib;

import java.util.List;

/**
 * Shows the ongoing notification with the current weather of the current-location address, or of
 * the first saved address, from stored weather; stored weather 15 minutes old or more is fetched
 * again and shown once it arrives.
 */
public class NotificationService extends Service implements RequestListener {
    /**
     * Both the notification id and the tap intent's request code; NotificationController cancels
     * the notification by this id.
     */
    public static final int NOTIFICATION_ID = 1101;
    // AlarmService deletes every channel but its own weather channel, so this one is shared.
    private static final String CHANNEL_ID = "braritia.accuwaether.weatherforecast.weatherlive_Notification_weather_56";
    /**
     * Set by each onStartCommand before anything is shown, so showNotification and the callbacks
     * use the address of the latest start.
     */
    private Address address;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // With KEY_CURRENT_LOCATION on, the stored current-location address is used even when
        // saved addresses exist; otherwise the first saved one, or null for an empty list.
        address = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)
                ? PreferenceHelper.<Address>getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, this)
                : addresses.isEmpty() ? null : addresses.get(0);
        // Without geometry there are no coordinates to key the stored weather or to fetch by.
        if (address == null || address.getGeometry() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String key = WeatherUtils.toLocationKey(address);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this, key);
        // Shown before any fetch so the notification appears at once; a null weather is skipped
        // inside showNotification.
        showNotification(weather);
        // 1000 * 60 * 15 = 900000 ms: weather updated 10 minutes ago (600000 ms) is kept and the
        // service stops; offline, the stale weather stays shown.
        if ((weather == null || System.currentTimeMillis() - weather.getUpdatedTime() >= 1000 * 60 * 15)
                && UtilsLib.isNetworkConnect(this)) {
            WeatherFetcher weatherFetcher = new WeatherFetcher(RequestTag.NOTIFI_WEATHER, this);
            // The key comes back as addressId in onSuccess, which saves the weather under it.
            weatherFetcher.setAddressId(key);
            weatherFetcher.requestWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
        } else {
            stopSelf();
        }
        // Not sticky: a killed service is not restarted, and the next run comes from a new
        // startService call.
        return START_NOT_STICKY;
    }

    @Override
    public void onSuccess(RequestTag tag, String response, String addressId) {
        WeatherEntity weather = WeatherUtils.parseWeather(response);
        if (weather != null) {
            // Stamped with the arrival time so the next 15-minute check counts from now.
            weather.setUpdatedTime(System.currentTimeMillis());
            ApplicationModules.getInstants().saveWeatherData(this, addressId, weather);
            showNotification(weather);
        }
        stopSelf();
    }

    @Override
    public void onError(RequestTag tag, int failureTimes, String addressId) {
        stopSelf();
    }

    private void showNotification(WeatherEntity weather) {
        if (weather == null) {
            return;
        }
        Currently currently = weather.getCurrently();
        // Forecasts are in °F: 50 gives "50°F", or (50 - 32) * 5 / 9 = 10 and "10°C".
        String temperature = WeatherUtils.isFahrenheit(this) ? Math.round(currently.getTemperature()) + "\u00b0F"
                : Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "\u00b0C";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.channel_ongoing), NotificationManager.IMPORTANCE_LOW));
        }
        // The fixed id replaces the earlier notification instead of adding a second one.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(WeatherUtils.getIconResource(currently.getIcon()))
                .setContentTitle(address.getFormatted_address())
                .setContentText(temperature + " (" + WeatherUtils.formatSummary(currently.getSummary(), this) + ")")
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
