/*
 * Refreshes the home-screen weather widgets for one address as a background job. onHandleWork
 * takes the address from the intent and passes it to refreshWeather. For a current-location
 * address without coordinates, refreshWeather asks for the device location. Otherwise it starts
 * CoordinatesWeatherTask, which reads cached weather and sends a network request only when the
 * cache is missing or 30 minutes old. Results return through onSuccess and onError, which start
 * LocationFetchTask or WeatherLoadTask to parse, store and mark addresses in WidgetStateHolder
 * before the widgets are redrawn. A Handler message also redraws the widgets every 30 minutes
 * while the service is alive.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.utils.PhoneStateHelper;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Geometry;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Location;
import braritia.accuwaether.weatherforecast.weatherlive.models.LocationNetwork;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.request.LocationUpdater;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestListener;
import braritia.accuwaether.weatherforecast.weatherlive.request.RequestTag;
import braritia.accuwaether.weatherforecast.weatherlive.request.WeatherFetcher;
import braritia.accuwaether.weatherforecast.weatherlive.widgets.WidgetStateHolder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends JobIntentService implements Handler.Callback, RequestListener {
    /**
     * Most recent coordinates lookup; refreshWeather cancels it before starting another, and a
     * cancelled AsyncTask skips onPostExecute, so only the newest lookup acts.
     */
    WidgetService.CoordinatesWeatherTask coordinatesTask = null;
    /**
     * Most recent stored-weather fallback; onError cancels the previous one in the same way.
     */
    WidgetService.WeatherLoadTask weatherLoadTask = null;
    /**
     * Set only when onHandleWork has to resolve the address by id because no serialized address
     * was sent.
     */
    String addressId;
    private Context context;
    private LocationUpdater locationUpdater;
    private WeatherFetcher weatherRequester;
    /**
     * Parse task for the latest network response; onSuccess cancels and replaces it.
     */
    private WidgetService.LocationFetchTask locationTask;
    /**
     * Last address given to refreshWeather; showCachedWeather builds its widget key from it.
     */
    private Address currentAddress;
    private Handler handler = new Handler(this);
    /**
     * Message.what used for the periodic redraw, so that cancelRefresh and scheduleRefresh remove
     * only these messages.
     */
    private final int refreshMessageId = 22;

    public WidgetService() {
    }

    /**
     * JobIntentService needs the same job id, 103400, for every enqueue of this class; a failed
     * enqueue is only printed, so the refresh is silently skipped.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            enqueueWork(context, WidgetService.class, 103400, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning true asks JobIntentService to reschedule the interrupted work; the pending widget
     * redraw is dropped first.
     */
    @Override
    public boolean onStopCurrentWork() {
        this.cancelRefresh();
        return true;
    }

    /**
     * Only intents that carry the widget-refresh key are acted on. A serialized address is
     * preferred, with a lookup by id as fallback; if neither yields an address nothing happens,
     * and any exception is only logged.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                try {
                    Bundle extras = intent.getExtras();
                    if (extras.containsKey("braritia.accuwaether.weatherforecast.weatherliveWIDGET_REFRESH")) {
                        Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                        if (address == null) {
                            this.addressId = extras.getString("ADDRESS_ENTITY_ID");
                            address = WeatherUtils.getAddressById(this.context, this.addressId);
                        }

                        if (address != null) {
                            DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                            this.refreshWeather(address);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context is set before anything else so that later callbacks and tasks can use it; the
        // first periodic redraw is queued for 1800000 ms, which is 30 minutes.
        this.context = this;
        this.locationUpdater = new LocationUpdater(this);
        this.weatherRequester = new WeatherFetcher(this);
        this.scheduleRefresh(1800000L);
    }

    /**
     * Redraws the widgets from stored data without any network call, after marking the key of
     * currentAddress as refreshed.
     */
    private void showCachedWeather() {
        try {
            WidgetStateHolder.refreshAddress(WeatherUtils.toLocationKey(this.currentAddress));
            WeatherUtils.updateWidgets(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offline, or with a null address, it falls back to stored data; online, it returns early
     * while the screen is off.
     */
    public void refreshWeather(Address address) {
        this.currentAddress = address;
        if (UtilsLib.isNetworkConnect(this.context) && address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());
            boolean interactive = true;

            try {
                PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                // isInteractive exists from API 21; older devices use isScreenOn. If the check
                // throws, interactive stays true and the refresh goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    interactive = powerManager.isInteractive();
                } else {
                    interactive = powerManager.isScreenOn();
                }
            } catch (Exception ignored) {
            }

            // Nothing is refreshed while the screen is off
            if (!interactive) {
                return;
            }

            // A current-location address with no geometry has no coordinates to query, so a
            // location update is requested instead. LocationService is queued only when location
            // permission is held.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                this.locationUpdater.requestCurrentLocation(this.context);
                if (PhoneStateHelper.getInstance().hasLocationPermission(this.context)) {
                    Intent intent = new Intent(this.context, LocationService.class);
                    LocationService.enqueueWork(this.context, intent);
                }
            } else {
                double latitude = address.getGeometry().getLocation().getLat();
                double longitude = address.getGeometry().getLocation().getLng();
                if (address.isCurrentAddress) {
                    // For the current location, the coordinate key is recorded in
                    // WidgetStateHolder before the weather lookup.
                    WidgetStateHolder.locateAddress(WeatherUtils.toLocationKey(latitude, longitude));
                }
                if (this.coordinatesTask != null) {
                    this.coordinatesTask.cancel(true);
                }

                // For example, latitude 21.5 and longitude 105.8 give the query "21.5,105.8". This
                // is the cache key read by CoordinatesWeatherTask and the same format it sets as
                // the request's address id, so saved results land under the key later read back.
                String query = latitude + "," + longitude;
                this.coordinatesTask = new WidgetService.CoordinatesWeatherTask(this, query, latitude, longitude);
                this.coordinatesTask.execute("");
            }

        } else {
            this.showCachedWeather();
        }
    }

    /**
     * Parsing happens off the main thread in LocationFetchTask. Widgets are redrawn at once with
     * current data and again in onTaskResult once parsing is done.
     */
    @Override
    public void onSuccess(RequestTag tag, String response, String addressId) {
        if (this.locationTask != null) {
            this.locationTask.cancel(true);
            this.locationTask = null;
        }

        this.locationTask = new WidgetService.LocationFetchTask(tag, this, response, addressId);
        this.locationTask.execute("");
        WeatherUtils.updateWidgets(this.context);
    }

    /**
     * Parses the JSON text twice, first into a JsonObject and then into LocationNetwork through a
     * TypeToken; malformed input returns null instead of throwing.
     */
    private LocationNetwork fetchLocationNetwork(String jsonData) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject json = gson.fromJson(jsonData, JsonObject.class);
            Type type = (new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }).getType();
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(RequestTag type, int failureTimes, String addressId) {
        // A failed weather request falls back to whatever is stored for that address id.
        if (type.equals(RequestTag.WEATHER_REQUEST)) {
            if (this.weatherLoadTask != null) {
                this.weatherLoadTask.cancel(true);
            }

            this.weatherLoadTask = new WeatherLoadTask(this, addressId);
            this.weatherLoadTask.execute("");
        } else if (type.equals(RequestTag.CURRENT_LOCATION_IP)) {
            // The device's place could not be looked up, so the refresh ends on the stored data.
            this.showCachedWeather();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Stops the periodic redraw so no message reaches a destroyed service; failures are
            // only printed so super.onDestroy still runs.
            this.cancelRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public void cancelRefresh() {
        if (this.handler != null) {
            this.handler.removeMessages(refreshMessageId);
        }

    }

    public void scheduleRefresh(long delayTime) {
        // Recreates the handler if it is missing, so scheduling works even after the field is
        // cleared.
        if (this.handler == null) {
            this.handler = new Handler(this);
        }

        // Drops any pending refresh message so at most one refresh is ever queued.
        this.handler.removeMessages(refreshMessageId);
        Message message = new Message();
        message.what = refreshMessageId;
        this.handler.sendMessageDelayed(message, delayTime);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Each redraw queues the next one 30 minutes later, but only while context is set.
        // Returning false lets the Handler's own handleMessage see the message as well.
        if (message.what == refreshMessageId) {
            WeatherUtils.updateWidgets(this.context);
            if (this.context != null) {
                this.scheduleRefresh(1800000L);
            }
        }

        return false;
    }

    /**
     * Reads cached weather for one coordinate pair in the background and decides in onPostExecute
     * whether a network request is needed.
     */
    private class CoordinatesWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private double latitude;
        private double longitude;
        private String query;
        private Context context;

        public CoordinatesWeatherTask(Context context, String query, double latitude, double longitude) {
            this.context = context;
            this.query = query;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        protected WeatherEntity loadCachedWeather(String... strings) {
            return ApplicationModules.getInstants().getWeatherData(this.context, this.query);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            this.onCoordinatesWeather(weatherEntity);
        }

        protected void onCoordinatesWeather(WeatherEntity weatherEntity) {
            // If either coordinate is exactly 0.0, nothing happens at all: no widget update and no
            // request.
            if (this.latitude != 0.0D && this.longitude != 0.0D) {
                // Cached data younger than 30 minutes is shown without a new request
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                    WidgetStateHolder.refreshAddress(WeatherUtils.toLocationKey(this.latitude, this.longitude));
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetService.this.context);
                        }
                    }, 1000L);
                } else {
                    // The address id is set before the request so the response is saved under the
                    // same lat,lng key that this task reads.
                    WidgetService.this.weatherRequester.setAddressId(this.latitude + "," + this.longitude);
                    WidgetService.this.weatherRequester.requestWeather(this.latitude, this.longitude, 0L);
                }

            }

        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return this.loadCachedWeather(strings);
        }
    }

    /**
     * Fallback after a failed weather request: loads stored weather for the address id, and if
     * none exists adds the id to failedAddressIds; the address is refreshed and the widgets
     * redrawn either way.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String addressId;

        protected WeatherEntity loadWeatherData(String... strings) {
            return ApplicationModules.getInstants().getWeatherData(this.context, this.addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            this.onWeatherLoaded(weatherEntity);
        }

        public WeatherLoadTask(Context context, String addressId) {
            this.context = context;
            this.addressId = addressId;
        }

        protected void onWeatherLoaded(WeatherEntity weatherEntity) {
            if (weatherEntity == null) {
                WidgetStateHolder.failedAddressIds.add(this.addressId);
            }

            WidgetStateHolder.refreshAddress(this.addressId);
            WeatherUtils.updateWidgets(WidgetService.this.context);
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return this.loadWeatherData(strings);
        }
    }

    /**
     * Handles a successful response in the background. A weather response is parsed and saved,
     * while a location response is turned into a current-location address and fed back into
     * refreshWeather.
     */
    private class LocationFetchTask extends AsyncTask<String, Void, Boolean> {
        private WeatherEntity weatherEntity = null;
        private RequestTag requestType;
        private String response;
        private String addressId;
        private Context context;

        protected void onTaskResult(Boolean result) {
            WeatherUtils.updateWidgets(this.context);
        }

        LocationFetchTask(RequestTag type, Context context, String response, String addressId) {
            this.requestType = type;
            this.response = response;
            this.addressId = addressId;
            this.context = context;
        }

        protected Boolean fetchWeatherOrLocation(String... strings) {
            if (this.requestType.equals(RequestTag.WEATHER_REQUEST)) {
                this.weatherEntity = WeatherUtils.parseWeather(this.response);
                if (this.weatherEntity != null) {
                    // The timestamp is what the 30-minute freshness check in
                    // CoordinatesWeatherTask compares against; data is saved only when an address
                    // id is known.
                    this.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    if (this.addressId != null) {
                        ApplicationModules.getInstants().saveWeatherData(WidgetService.this.context, this.addressId, this.weatherEntity);
                    }

                    // After a successful parse the id is marked refreshed and removed from
                    // failedAddressIds, so an earlier failure no longer shows.
                    WidgetStateHolder.refreshAddress(this.addressId);
                    if (WidgetStateHolder.failedAddressIds.contains(this.addressId)) {
                        WidgetStateHolder.failedAddressIds.remove(this.addressId);
                    }
                }
            } else if (this.requestType.equals(RequestTag.CURRENT_LOCATION_IP)) {
                LocationNetwork location = WidgetService.this.fetchLocationNetwork(this.response);
                // If parsing returned null, the first getter throws. The address then gets the
                // fallback string resource as its name and no geometry, so refreshWeather takes
                // its location-request branch.
                Address address = new Address();
                address.isCurrentAddress = true;

                try {
                    address.setFormatted_address(location.getCity() + "," + location.getCountry());

                    address.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this.context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(this.context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    address.setFormatted_address(this.context.getString(R.string.txt_advertisement));
                }

                // With a parsed location the address now has geometry, so refreshWeather goes to
                // the coordinates lookup.
                WidgetService.this.refreshWeather(address);
            }

            // Always true; onTaskResult ignores the value and just redraws the widgets.
            return true;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return this.fetchWeatherOrLocation(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            this.onTaskResult(aBoolean);
        }
    }
}
