/*
 * Shared helpers for the tests: a fixed weather answer, building and saving addresses so screens
 * have data to show, starting the local server script, and pumping the main looper until a
 * condition holds. saveAddresses has to run before an activity or service reads the address list.
 * waitFor is the way to let posted work and background results reach the main thread before
 * asserting.
 */
package braritia.accuwaether.weatherforecast.weatherlive;

import braritia.accuwaether.weatherforecast.weatherlive.database.ApplicationModules;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Address;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Geometry;
import braritia.accuwaether.weatherforecast.weatherlive.models.Location.Location;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weather made for the tests, saved addresses, the stand-in server and waiting on the main looper.
 */
public class TestSupport {
    /**
     * 68 °F is 20 °C; 10 mph is 16 km/h; the moon is full.
     */
    public static final String WEATHER_JSON = "{\"latitude\":21.03,\"longitude\":105.85,\"timezone\":\"GMT+07:00\",\"offset\":7,"
            + "\"currently\":{\"time\":1765000800,\"summary\":\"Light Rain\",\"icon\":\"rain\",\"temperature\":68,"
            + "\"apparentTemperature\":66.2,\"dewPoint\":59,\"humidity\":0.83,\"cloudCover\":0.37,\"pressure\":1012.4,"
            + "\"windSpeed\":10,\"windBearing\":90,\"uvIndex\":3,\"precipProbability\":0.3,\"precipIntensity\":0.1,\"precipType\":\"rain\"},"
            + "\"hourly\":{\"data\":[{\"time\":1765000800,\"icon\":\"rain\",\"temperature\":68},{\"time\":1765004400,\"icon\":\"cloudy\",\"temperature\":70}]},"
            + "\"daily\":{\"data\":[{\"time\":1764954000,\"icon\":\"rain\",\"sunriseTime\":1764976200,\"sunsetTime\":1765015320,"
            + "\"moonPhase\":0.5,\"temperatureMin\":59,\"temperatureMax\":77}]}}";

    /**
     * Only the formatted name and the coordinates are set; nothing else of the address is filled.
     */
    public static Address address(String name, double latitude, double longitude) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(latitude, longitude)));
        return address;
    }

    /**
     * Saves the addresses, the first with WEATHER_JSON stored for it at the given update time.
     */
    public static void saveAddresses(Context context, long updatedTime, Address... addresses) {
        // The array replaces the whole saved list. Only the first address gets weather stored by
        // this call. An empty array throws at addresses[0].
        PreferenceHelper.saveObjectSPR(Arrays.asList(addresses), "KEY_ADDRESS_LIST", context);
        WeatherEntity weather = WeatherUtils.parseWeather(WEATHER_JSON);
        // The update time is the caller's; LockScreenTest passes System.currentTimeMillis().
        weather.setUpdatedTime(updatedTime);
        ApplicationModules.getInstants().saveWeatherData(context, WeatherUtils.toLocationKey(addresses[0]), weather);
    }

    /**
     * Starts the stand-in server of stubs/server on the configured port unless it already runs.
     */
    public static void startServer() throws Exception {
        // Any listener on port 8765 counts as the server, so a process started earlier in the same
        // run is reused.
        if (serverAnswers()) {
            return;
        }
        // The script path is resolved against the working directory, and inheritIO sends the
        // script's output to the test's console.
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", "8765")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        // The hook destroys the process when the test JVM exits, not when a single test ends.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart, about 10 seconds in all. If the port never answers,
        // this returns without failing.
        for (int i = 0; i < 100 && !serverAnswers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverAnswers() {
        // A connection that opens is closed at once; any exception, such as a refused connection,
        // counts as no server.
        try (Socket ignored = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 1000 rounds advances the main looper's clock by 20 ms, running due tasks,
        // then checks the condition. It then sleeps 20 ms of real time so background threads can
        // progress. Because the check follows the idling, work posted before the check has already
        // run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when every round ended with the condition false.
        fail("condition not met in time");
    }
}
