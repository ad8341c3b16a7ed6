/*
 * Callback through which a tapped radar type reaches whatever handles the selection.
 */
package braritia.accuwaether.weatherforecast.weatherlive.radar.dropmenu;

import braritia.accuwaether.weatherforecast.weatherlive.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
