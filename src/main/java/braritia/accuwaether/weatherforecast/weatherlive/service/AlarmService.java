/*
 * Posts a daily weather notification at a scheduled hour. onHandleIntent checks the hour from the
 * intent and a per-day-and-hour flag. fetchWeather then picks an address, shows a notification
 * from cached data and, if that data is stale, requests fresh data. onSuccess hands the response
 * to WeatherFetchTask, which parses and stores it and shows the notification again. The address,
 * the weather entity and the formatted address are instance fields shared by these steps, and
 * showNotification reads whatever weatherEntity holds when it is called.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.MainActivity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.Currently;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestListener;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestTag;
import braritia.accuwaether.weatherforecast.weatherlive.request.WeatherFetcher;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestListener {
    /**
     * Replaced on each fetchWeather call, possibly with null. WeatherFetchTask reads it later to
     * label and key the stored result.
     */
    private Address address = new Address();
    /**
     * Holds the latest parse task, so a newer response can cancel one that is still running.
     */
    private WeatherFetchTask fetchTask;
    private WeatherEntity weatherEntity;
    /**
     * Used both as the notification title and, on Android O and later, as the channel name.
     */
    private String formattedAddress;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents without the HOUR_OF_DAY extra are ignored, so only the scheduled alarm triggers
        // a notification.
        if (intent == null || intent.getExtras() == null)
            return;

        if (!intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        // Combines today's date with the scheduled hour, so the stored flag lets one notification
        // through per day and hour. Example: with hour 7 and the clock at 07:03, the check passes
        // once. A second trigger at 07:04 finds the same ID saved and is skipped, and so is any
        // trigger at 07:06 or later.
        final String CONTENT_ID = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this,
                "braritia.accuwaether.weatherforecast.weatherlive.DAILY_NOTIFICATION_FLAG", "").equals(CONTENT_ID)) {
            // The flag is written before fetching, so a failed fetch is not retried within the
            // same window.
            SharedPreference.setString(this,
                    "braritia.accuwaether.weatherforecast.weatherlive.DAILY_NOTIFICATION_FLAG", CONTENT_ID);
            fetchWeather();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Parse result of this task alone; it is copied to the service field only when it is not
         * null.
         */
        WeatherEntity weatherEntity = null;
        String response;
        Context context;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (AlarmService.this.address != null) {
                    weatherEntity.setAddressFormatted(AlarmService.this.address.getFormatted_address());
                    try {
                        String latLng = AlarmService.this.address.getGeometry().getLocation().getLat()
                                + "," + AlarmService.this.address.getGeometry().getLocation().getLng();
                        // Saved under "lat,lng", the same key fetchWeather uses to read the cache,
                        // so a run within the next 15 minutes can skip the request.
                        ApplicationModules.getInstants().saveWeatherData(context, latLng, weatherEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result is always true; onFetchDone relies on weatherEntity, not on this flag.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFetchDone(result);
        }

        protected void onFetchDone(Boolean done) {
            // A failed parse keeps the entity already held, so the notification shows the earlier
            // data rather than nothing.
            if (weatherEntity != null) AlarmService.this.weatherEntity = weatherEntity;
            showNotification();
        }
    }

    private void showNotification() {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With no weather data nothing is posted, and any notification already shown stays as it
        // is.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            String contentText = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "\u00b0C" +
                    " (" + WeatherUtils.formatSummary(currently.getSummary(), AlarmService.this) + ")";

            // The preference is read as a string and parsed as a boolean, so a missing value, or
            // anything other than "true" in any case, keeps the Celsius text built above.
            boolean isFahrenheit = Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", AlarmService.this));
            if (isFahrenheit) {
                contentText = Math.round(currently.getTemperature()) + "\u00b0F" +
                        " (" + WeatherUtils.formatSummary(currently.getSummary(), AlarmService.this) + ")";
            }
            int icon = WeatherUtils.getIconResource(currently.getIcon());

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed ID, so each notification replaces the previous one. fetchWeather cancels this
            // same ID when no address is found.
            int notificationId = 1100;
            Notification.Builder builder;
            final String CHANNEL_ID = "braritia.accuwaether.weatherforecast.weatherlive" + "_Notification_weather" + "_56";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = formattedAddress;
                int importance = NotificationManager.IMPORTANCE_LOW;
                try {
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                    // Deletes every other channel the app has registered before the weather
                    // channel is created.
                    for (NotificationChannel channel : channels) {
                        final String channelId = channel.getId();
                        if (!CHANNEL_ID.equals(channelId))
                            notificationManager.deleteNotificationChannel(channel.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NotificationChannel weatherChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                builder = new Notification.Builder(this, CHANNEL_ID);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(weatherChannel);

            } else {
                builder = new Notification.Builder(this);
            }
            // Tapping opens MainActivity. FLAG_CANCEL_CURRENT drops any earlier pending intent
            // with request code 0, so the new intent is the one used.
            Notification notification = builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(contentText).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon).build();

            notificationManager.notify(notificationId, notification);
        }
    }

    private void fetchWeather() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", AlarmService.this);
        Type token = new com.google.gson.reflect.TypeToken<Address>() {
        }.getType();
        // Cleared first, so a lookup that finds nothing leaves null instead of the previous
        // address.
        address = null;
        // In current-location mode the saved address object is used; otherwise the first saved
        // address is used, if there is one.
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", token, AlarmService.this);
        } else {
            final List<Address> addressList = ApplicationModules.getAddressList(AlarmService.this);
            if (addressList != null && addressList.size() != 0)
                address = addressList.get(0);
        }

        /* No address: close the notification */
        if (address == null)
            NotificationManagerCompat.from(AlarmService.this).cancel(1100);

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            // Check cached data
            weatherEntity = ApplicationModules.getInstants().getWeatherData(AlarmService.this, locationKey);
            // Shows the cached data right away. When that data is stale, a fresh result later
            // replaces this notification through the same ID.
            showNotification();
            // Cached data younger than 15 minutes is used as is
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1000 * 60 * 15) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                if (UtilsLib.isNetworkConnect(AlarmService.this)) {
                    // The result arrives in onSuccess, which stores it through
                    // WeatherFetchTask.
                    WeatherFetcher weatherFetcher = new WeatherFetcher(RequestTag.NOTIFI_WEATHER, AlarmService.this);
                    weatherFetcher.requestWeather(latitude, longitude, 0L);
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestTag tag, String response, String addressId) {
        if (tag.equals(RequestTag.NOTIFI_WEATHER)) {/* Fetch weather of one address */
            // Only the newest response is parsed to completion; an earlier task that is still
            // running is cancelled.
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }
            fetchTask = new WeatherFetchTask(this, response);
            fetchTask.execute("");
        }
    }

    @Override
    public void onError(RequestTag tag, int failureTimes, String addressId) {
    }
}
