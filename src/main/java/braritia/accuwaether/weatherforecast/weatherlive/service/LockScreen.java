/*
 * A started service. On creation it starts ServiceLockScreen, registers for the unlock broadcast,
 * and puts a full-screen pager over the display with the stored weather of the first saved
 * address. Share, rate and camera clicks come back through handleClick. Unlocking, whether from
 * the adapter or the broadcast, removes the window and stops the service. onDestroy repeats that
 * clean-up, and the null check on pager keeps it from running twice.
 */
package braritia.accuwaether.weatherforecast.weatherlive.service;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.custom.CustomViewPager;
import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.lockscreen.LockScreenPagerAdapter;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.NetworkChecker;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.weather.callback.ActionHandler;
import braritia.accuwaether.weatherforecast.weatherlive.weather.indicator.IndicatorListener;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

/**
 * The lock screen: a window over the screen with the two weather pages of the first saved address,
 * until the user unlocks.
 */
public class LockScreen extends Service implements ActionHandler, IndicatorListener, LockScreenPagerAdapter.ScreenCallback {
    private WindowManager windowManager;
    /**
     * Set only while the window is shown; null means there is no window to remove.
     */
    private CustomViewPager pager;
    private LockScreenPagerAdapter adapter;

    // The lock screen's settings dialog sends this when it is done.
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUnlock();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first, so it runs even when there are no addresses and this service stops at
        // once.
        startService(new Intent(this, ServiceLockScreen.class));
        // Registered before the early stop, because onDestroy always unregisters and needs a
        // receiver to remove.
        registerReceiver(unlockReceiver, new IntentFilter("braritia.accuwaether.weatherforecast.weatherlive.unlock"));
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses.isEmpty()) {
            stopSelf();
            return;
        }
        Address address = addresses.get(0);
        // Gives null when no forecast has been stored under this address's key, and the adapter
        // receives it as it is.
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this, WeatherUtils.toLocationKey(address));
        pager = new CustomViewPager(this);
        // This service is passed three times: as the action handler, the indicator listener and
        // the screen callback.
        adapter = new LockScreenPagerAdapter(this, weather, address.getFormatted_address(), this, this, this, new NetworkChecker(this), pager);
        pager.setAdapter(adapter);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older versions
        // use the older system window type. FLAG_SHOW_WHEN_LOCKED lets the window appear over the
        // keyguard.
        windowManager.addView(pager, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE));
    }

    @Override
    public void onDestroy() {
        removeLockView();
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    private void removeLockView() {
        if (pager != null) {
            // The adapter is detached and its receiver unregistered before the view leaves the
            // window. pager is then cleared, so a second call does nothing.
            pager.setAdapter(null);
            adapter.unregisterReceiver();
            windowManager.removeView(pager);
            pager = null;
        }
    }

    /**
     * Share, rate and camera start their apps, which the lock screen then makes way for.
     */
    @Override
    public void handleClick(View view, boolean userAction) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_share_details_lock:
                intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, getPackageName())), null);
                break;
            case R.id.iv_rate_details_lock:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                break;
            case R.id.iv_camera_lock:
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                break;
            default:
                return;
        }
        // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        onUnlock();
    }

    @Override
    public void onUserScroll() {
    }

    @Override
    public void onUnlock() {
        // Removes the window first, then stops. onDestroy later finds pager null and only
        // unregisters the receiver.
        removeLockView();
        stopSelf();
    }

    @Override
    public void onUnlockTouch() {
    }
}
