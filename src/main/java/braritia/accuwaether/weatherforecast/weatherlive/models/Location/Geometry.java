/*
 * Wraps a Location so that an address keeps its coordinates one level down. It is set once at
 * construction.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
