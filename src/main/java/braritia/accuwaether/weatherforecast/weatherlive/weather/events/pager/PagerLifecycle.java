package braritia.accuwaether.weatherforecast.weatherlive.weather.events.pager;

import android.view.View;

public interface PagerLifecycle {
    /**
     * A list inside a page is being touched: the pager must leave the drag to it.
     */
    void disallowParentIntercept(View view, int position);
}
