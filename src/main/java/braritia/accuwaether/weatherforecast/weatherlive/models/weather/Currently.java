/*
 * Weather fields for one moment, with no setters, so they are only filled by reflection. DataHour
 * and DataDay extend it, so hours and days share every getter.
 */
package braritia.accuwaether.weatherforecast.weatherlive.models.weather;

/**
 * The weather at one moment.
 */
public class Currently {
    /**
     * Epoch seconds; HourlyAdapter multiplies this value by 1000 before formatting.
     */
    private long time;
    private String summary;
    /**
     * A condition name that the adapters turn into an image through WeatherUtils.getIconResource.
     */
    private String icon;
    /**
     * The adapters convert this value with WeatherUtils.toCelsius when Fahrenheit is not chosen.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    /**
     * Kept as text, unlike the numeric fields around it, so a caller must parse it before doing
     * any arithmetic.
     */
    private String precipProbability;
    private double precipIntensity;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipType() {
        return precipType;
    }
}
