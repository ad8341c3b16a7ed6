package braritia.accuwaether.weatherforecast.weatherlive.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

public class BannerAds {
    /**
     * Moves the banner into the container, out of any container that held it before.
     */
    public static void showBanner(LinearLayout container, AdView adView) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }
}
