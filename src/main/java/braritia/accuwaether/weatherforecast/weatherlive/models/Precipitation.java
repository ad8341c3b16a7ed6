/*
 * Lists the precipitation units, and getList builds their labels through WeatherUtils. A label's
 * index equals the unit's ordinal, so values()[index] gives back the chosen unit.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models;

import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm, in;

    /**
     * The unit labels in values() order.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(WeatherUtils.getUnitLabel(context, unit));
        }
        return list;
    }
}
