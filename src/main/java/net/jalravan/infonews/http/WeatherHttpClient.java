package net.jalravan.infonews.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches OpenWeatherMap 2.5 answers by coordinates, in metric units. The place argument is kept
 * for the callers' signature; the request is made by latitude and longitude. Every method returns
 * the body, or null when the request fails.
 */
public class WeatherHttpClient {

    private static final String BASE_URL = "http://api.openweathermap.org/data/2.5/";
    private static final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";

    /**
     * Current weather; lang is a query fragment such as "&lang=en".
     */
    public String getWeatherData(String place, String lang, String lat, String lon) {
        // lat, lon and lang are added as given, without URL encoding.
        return getData(BASE_URL + "weather?lat=" + lat + "&lon=" + lon + "&units=metric" + lang + "&APPID=" + APP_ID);
    }

    /**
     * Daily forecast of count days.
     */
    public String getForecastWeatherData(String place, String lang, String count, String lat, String lon) {
        // count goes to cnt as the number of days.
        return getData(BASE_URL + "forecast/daily?lat=" + lat + "&lon=" + lon + "&units=metric&cnt=" + count + lang + "&APPID=" + APP_ID);
    }

    /**
     * 3-hourly forecast of count entries.
     */
    public String getForecastHourWeatherData(String place, String lang, String count, String lat, String lon) {
        // Here cnt is the number of 3-hour entries; for example, 8 covers one day.
        return getData(BASE_URL + "forecast?lat=" + lat + "&lon=" + lon + "&units=metric&cnt=" + count + lang + "&APPID=" + APP_ID);
    }

    private String getData(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 s. A timeout is an IOException, so the caller gets null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null, and the error body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined back with '\n', so a non-empty body comes back ending in a
                // newline.
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and the connection are released on every path, including the early
            // return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
