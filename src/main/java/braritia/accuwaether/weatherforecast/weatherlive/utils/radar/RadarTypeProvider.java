/*
 * Builds the radar layer list on each call, in a fixed order: rain, wind, temperature, clouds.
 * Each entry pairs the layer key with its localized label and with a normal and an active
 * drawable.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils.radar;

import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.models.radar.RadarType;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeProvider {
    /**
     * The radar map layers a user can choose; never empty.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        // A new list each time, so one caller can change it without affecting another.
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType("rain", context.getString(R.string.radar_rain), R.drawable.radar_rain, R.drawable.radar_rain_active));
        types.add(new RadarType("wind", context.getString(R.string.radar_wind), R.drawable.radar_wind, R.drawable.radar_wind_active));
        types.add(new RadarType("temperature", context.getString(R.string.radar_temperature), R.drawable.radar_temperature, R.drawable.radar_temperature_active));
        types.add(new RadarType("clouds", context.getString(R.string.radar_clouds), R.drawable.radar_clouds, R.drawable.radar_clouds_active));
        return types;
    }
}
