/*
 * One radar choice. MainActivity matches type against the saved radar preference and shows title
 * in its label. The two ints are the plain and active icons.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models.radar;

public class RadarType {
    public String type;
    public String title;
    public int icon;
    public int iconActive;

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
