/*
 * Checks two failure paths the weather screens rely on. WeatherHttpClient returns null from each
 * of its three calls when the server answers 500. Each JSONWeatherParser method throws
 * JSONException on three bodies that are not usable weather data. The client is sent to a local
 * HttpServer by setting the JVM's HTTP proxy properties.
 */
package net.jalravan.infonews.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

import net.jalravan.infonews.xmlrssparser.JSONWeatherParser;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * What the weather screens rest on: a failed request gives null, a malformed body a JSONException.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherHttpClientTest {

    @Test
    public void failedRequestGivesNullAndMalformedBodyThrows() throws Exception {
        // A loopback server that is up but fails every request, reached as the proxy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 500 status with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // An empty nonProxyHosts lets no host bypass the proxy, so every request reaches this
        // server.
        System.setProperty("http.nonProxyHosts", "");
        try {
            WeatherHttpClient client = new WeatherHttpClient();
            assertNull(client.getWeatherData("", "&lang=en", "48.86", "2.35"));
            assertNull(client.getForecastWeatherData("", "&lang=en", "15", "48.86", "2.35"));
            assertNull(client.getForecastHourWeatherData("", "&lang=en", "15", "48.86", "2.35"));
        } finally {
            server.stop(0);
        }

        // Not JSON; JSON without the fields read; a list entry whose weather array is empty. Every
        // parser must throw on all three, and fail reports any body that gets through.
        String[] bodies = {"<html>Service Unavailable</html>", "{\"cod\":200}",
                "{\"list\":[{\"dt\":1,\"weather\":[]}]}"};
        for (String body : bodies) {
            try {
                JSONWeatherParser.getWeather(body);
                fail(body);
            } catch (JSONException expected) {
            }
            try {
                JSONWeatherParser.getForecastWeather(body);
                fail(body);
            } catch (JSONException expected) {
            }
            try {
                JSONWeatherParser.getForecastHourWeather(body);
                fail(body);
            } catch (JSONException expected) {
            }
        }
    }
}
