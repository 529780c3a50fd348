/*
 * Turns OpenWeatherMap JSON text into the app's weather model: the current-weather answer becomes
 * one Weather, and each forecast answer becomes a WeatherForecast with one DayForecast per element
 * of "list", in answer order. parseWeather reads condition, temperature, pressure, humidity and
 * wind from one current-shaped object and is reused for each 3-hourly entry. Daily entries write
 * their condition into the DayForecast's existing weather, while hourly entries replace it with a
 * new Weather.
 */
package net.jalravan.infonews.xmlrssparser;

import net.jalravan.infonews.model.DayForecast;
import net.jalravan.infonews.model.Weather;
import net.jalravan.infonews.model.WeatherForecast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the OpenWeatherMap 2.5 JSON answers (current weather, daily and 3-hourly forecasts). A
 * body that lacks a needed field throws JSONException.
 */
public class JSONWeatherParser {

    public static Weather getWeather(String data) throws JSONException {
        return parseWeather(new JSONObject(data));
    }

    /**
     * Daily forecast: one entry per element of "list", timestamp in seconds.
     */
    public static WeatherForecast getForecastWeather(String data) throws JSONException {
        WeatherForecast forecast = new WeatherForecast();
        JSONArray list = new JSONObject(data).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject dayObj = list.getJSONObject(i);
            DayForecast df = new DayForecast();
            // dt is Unix time in seconds; multiply by 1000 before building a Date from it.
            df.timestamp = dayObj.getLong("dt");
            JSONObject tempObj = dayObj.getJSONObject("temp");
            df.forecastTemp.day = (float) tempObj.getDouble("day");
            df.forecastTemp.min = (float) tempObj.getDouble("min");
            df.forecastTemp.max = (float) tempObj.getDouble("max");
            df.forecastTemp.night = (float) tempObj.getDouble("night");
            df.forecastTemp.eve = (float) tempObj.getDouble("eve");
            df.forecastTemp.morning = (float) tempObj.getDouble("morn");
            // Writes into df.weather in place, so that field must already hold a Weather when the
            // DayForecast is built.
            parseCondition(dayObj, df.weather);
            forecast.addForecast(df);
        }
        return forecast;
    }

    /**
     * 3-hourly forecast: each element of "list" has the shape of a current-weather answer.
     */
    public static WeatherForecast getForecastHourWeather(String data) throws JSONException {
        WeatherForecast forecast = new WeatherForecast();
        JSONArray list = new JSONObject(data).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject hourObj = list.getJSONObject(i);
            DayForecast df = new DayForecast();
            df.timestamp = hourObj.getLong("dt");
            df.weather = parseWeather(hourObj);
            forecast.addForecast(df);
        }
        return forecast;
    }

    private static Weather parseWeather(JSONObject obj) throws JSONException {
        Weather weather = new Weather();
        parseCondition(obj, weather);
        JSONObject mainObj = obj.getJSONObject("main");
        weather.temperature.setTemp((float) mainObj.getDouble("temp"));
        weather.currentCondition.setPressure((float) mainObj.getDouble("pressure"));
        // getInt truncates a fractional humidity instead of failing, e.g. 81.6 reads as 81.
        weather.currentCondition.setHumidity(mainObj.getInt("humidity"));
        weather.wind.setSpeed((float) obj.getJSONObject("wind").getDouble("speed"));
        return weather;
    }

    private static void parseCondition(JSONObject obj, Weather weather) throws JSONException {
        // Only the first condition is read; any further entries of "weather" are ignored, and an
        // empty array throws JSONException.
        JSONObject condition = obj.getJSONArray("weather").getJSONObject(0);
        weather.currentCondition.setDescr(condition.getString("description"));
        weather.currentCondition.setIcon(condition.getString("icon"));
    }
}
