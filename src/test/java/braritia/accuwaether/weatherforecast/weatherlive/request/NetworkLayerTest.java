/*
 * Robolectric tests of the request layer against the test server that TestSupport starts once for
 * the class. One shared listener turns every success or error callback into a
 * "tag|extra-or-code|body-or-message" string and appends it to answers, so each test drives a
 * request, waits for the list to grow and then compares strings. The forecast test fetches two
 * places through WeatherFetcher and checks one of them against the server's raw JSON. The failure
 * test drives ApiRequester against a throwaway HttpServer whose status comes from the path, and
 * against a closed port. The last test checks parseWeather on fixture and non-forecast text.
 */
package braritia.accuwaether.weatherforecast.weatherlive.request;

import braritia.accuwaether.weatherforecast.weatherlive.AppConfig;
import braritia.accuwaether.weatherforecast.weatherlive.TestSupport;
import braritia.accuwaether.weatherforecast.weatherlive.models.weather.WeatherEntity;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    /**
     * Callbacks in arrival order; it holds Objects because one callback in the failure test adds a
     * bare boolean.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Both callbacks join three fields with "|", with the free text last, so fetch can split a
     * success back into tag, extra and body.
     */
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(RequestTag tag, String response, String extra) {
            answers.add(tag + "|" + extra + "|" + response);
        }

        @Override
        public void onError(RequestTag tag, int code, String message) {
            answers.add(tag + "|" + code + "|" + message);
        }
    };

    /**
     * Runs once before any test of the class, so both fetches and the raw request below reach the
     * same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void forecastsOfTwoPlacesMatchWhatTheServerComputed() throws Exception {
        WeatherEntity hanoi = fetch(21.03, 105.85);
        WeatherEntity london = fetch(51.5, -0.12);
        JsonObject served;
        // Same place and the same time 1781000000 that fetch passes, so the server's JSON should
        // match what the fetcher parsed; try-with-resources closes the stream.
        try (InputStream in = new URL(AppConfig.BASE_URL + "forecast/51.5,-0.12,1781000000").openStream()) {
            served = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A delta of 0 demands exact equality of the two doubles.
        assertEquals(served.getAsJsonObject("currently").get("temperature").getAsDouble(), london.getCurrently().getTemperature(), 0);
        assertEquals(served.getAsJsonObject("currently").get("summary").getAsString(), london.getCurrently().getSummary());
        assertEquals(served.getAsJsonObject("daily").getAsJsonArray("data").get(0).getAsJsonObject().get("sunriseTime").getAsLong(),
                london.getDaily().getData().get(0).getSunriseTime());
        assertEquals(48, london.getHourly().getData().size());
        // Differing temperatures and time zones show each request was answered for its own
        // coordinates.
        assertNotEquals(hanoi.getCurrently().getTemperature(), london.getCurrently().getTemperature(), 0.001);
        assertNotEquals(hanoi.getTimezone(), london.getTimezone());
    }

    /**
     * Clears answers first, so answers.get(0) is this request's callback; the split limit of 3
     * keeps any "|" inside the JSON body in answer[2]; the extra must equal the coordinates joined
     * by a comma, e.g. "21.03,105.85".
     */
    private WeatherEntity fetch(double latitude, double longitude) throws Exception {
        answers.clear();
        WeatherFetcher fetcher = new WeatherFetcher(listener);
        fetcher.setAddressId(WeatherUtils.toLocationKey(latitude, longitude));
        fetcher.requestWeather(latitude, longitude, 1781000000L);
        // The callback can arrive after requestWeather returns, so the test blocks until one is
        // recorded.
        TestSupport.waitFor(() -> !answers.isEmpty());
        String[] answer = answers.get(0).toString().split("\\|", 3);
        assertEquals("WEATHER_REQUEST|" + latitude + "," + longitude, answer[0] + "|" + answer[1]);
        return WeatherUtils.parseWeather(answer[2]);
    }

    @Test
    public void failuresReachTheCallerByTheirKind() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The status is the path; a 200 has an empty body.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            // A length of -1 sends no body; 1 promises exactly the one byte 'x' written next.
            exchange.sendResponseHeaders(status, status == 200 ? -1 : 1);
            if (status != 200) {
                exchange.getResponseBody().write('x');
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ApiRequester requester = new ApiRequester();
        // Each call waits for its own answer, so the list order is the call order the final
        // assertion expects.
        requester.requestWithListener(base + "401", "t1", false, listener, RequestTag.WEATHER_REQUEST);
        TestSupport.waitFor(() -> answers.size() == 1);
        requester.requestWithListener(base + "500", "t2", false, listener, RequestTag.WEATHER_REQUEST);
        TestSupport.waitFor(() -> answers.size() == 2);
        // Nothing is expected to accept connections on loopback port 1, so this call fails before
        // any HTTP status.
        requester.requestWithListenerAndTag("http://127.0.0.1:1/", "t3", false, listener, RequestTag.CURRENT_LOCATION_IP, "x");
        TestSupport.waitFor(() -> answers.size() == 3);
        // A null context and a 200 with an empty body; the expected record is "false|Server
        // error".
        requester.requestWithContext(null, base + "200", "t4", false, (success, result) -> answers.add(success + "|" + result));
        TestSupport.waitFor(() -> answers.size() == 4);
        requester.requestText("http://127.0.0.1:1/", "t5", false, (success, result) -> answers.add(success));
        TestSupport.waitFor(() -> answers.size() == 5);
        server.stop(0);

        // Holds the current base URL so it can be put back once the fetcher has failed twice.
        String unreachable = AppConfig.BASE_URL;
        AppConfig.BASE_URL = "http://127.0.0.1:1/";
        // The expected list shows the same fetcher reporting code 1 on its first failure and 2 on
        // its second, with the address id "1.0,2.0" as the message.
        WeatherFetcher fetcher = new WeatherFetcher(RequestTag.NOTIFI_WEATHER, listener);
        fetcher.setAddressId("1.0,2.0");
        fetcher.requestWeather(1, 2, 0);
        TestSupport.waitFor(() -> answers.size() == 6);
        fetcher.requestWeather(1, 2, 0);
        TestSupport.waitFor(() -> answers.size() == 7);
        AppConfig.BASE_URL = unreachable;

        // Traced: 401 keeps 401, 500 becomes 100, the refused connection under CURRENT_LOCATION_IP
        // becomes 201, the empty 200 gives "Server error", and requestText records only false.
        assertEquals("[WEATHER_REQUEST|401|Network Error, WEATHER_REQUEST|100|Network Error, CURRENT_LOCATION_IP|201|Network Error, "
                + "false|Server error, false, NOTIFI_WEATHER|1|1.0,2.0, NOTIFI_WEATHER|2|1.0,2.0]", answers.toString());
    }

    @Test
    public void parseReadsTheForecastShapeAndRefusesOtherText() {
        WeatherEntity weather = WeatherUtils.parseWeather(TestSupport.WEATHER_JSON);
        // The fixture's fields: summary Light Rain, rain chance 0.3, offset 7, first day's moon
        // phase 0.5 and two hourly entries.
        assertEquals("Light Rain|0.3|7|0.5|2", weather.getCurrently().getSummary() + "|" + weather.getCurrently().getPrecipProbability()
                + "|" + weather.getOffset() + "|" + weather.getDaily().getData().get(0).getMoonPhase() + "|" + weather.getHourly().getData().size());
        // Text that is not JSON, and JSON without forecast fields, both parse to null.
        assertNull(WeatherUtils.parseWeather("not a forecast"));
        assertNull(WeatherUtils.parseWeather("{\"error\":\"address not found\"}"));
    }
}
