/*
 * Saves and looks up reverse-geocoded places in preferences under "GEO_PLACE_" + latitude + "," +
 * longitude. A lookup finds a place only when the latitude and longitude text it is given equals
 * how the saved place's fields print.
 */
package braritia.accuwaether.weatherforecast.weatherlive.utils;

import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.GeoPlace;

import android.content.Context;

/**
 * Places found by reverse geocoding, kept by their rounded coordinates.
 */
public class GeoPlaceStore {
    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        PreferenceHelper.saveObjectSPR(geoPlace, "GEO_PLACE_" + geoPlace.latitude + "," + geoPlace.longitude, context);
    }

    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        return PreferenceHelper.getObjectSPR("GEO_PLACE_" + latitude + "," + longitude, GeoPlace.class, context);
    }
}
