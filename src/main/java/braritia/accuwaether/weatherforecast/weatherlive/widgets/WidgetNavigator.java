/*
 * Steps one widget forward or back through the saved address list, wrapping at both ends, then
 * asks that widget to redraw. next and previous only choose the direction. move reads the list
 * size, writes the new index through WidgetStateHolder, then broadcasts an update for this single
 * widget id before signalling that its list data changed.
 */
package braritia.accuwaether.weatherforecast.weatherlive.widgets;

import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Moves a widget through the saved addresses, round in a circle, and redraws it and its lists.
 */
public class WidgetNavigator {
    public void next(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, 1);
    }

    public void previous(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, -1);
    }

    private void move(Context context, int appWidgetId, Class widgetClass, int step) {
        int count = ApplicationModules.getAddressList(context).size();
        if (count == 0) {
            return;
        }
        // Adding count before the modulo keeps the result non-negative: with 3 addresses, index 0
        // and step -1 give (0 - 1 + 3) % 3 = 2. An empty list returns earlier, so nothing is
        // stored or broadcast then.
        WidgetStateHolder.setAddressIndex(context, appWidgetId, (WidgetStateHolder.getAddressIndex(context, appWidgetId) + step + count) % count);
        context.sendBroadcast(new Intent(context, widgetClass)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
        WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
    }
}
