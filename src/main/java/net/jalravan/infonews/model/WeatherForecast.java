package net.jalravan.infonews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of forecast entries in answer order: one per day, or one per 3 hours.
 */
public class WeatherForecast {

    private List<DayForecast> daysForecast = new ArrayList<DayForecast>();

    public void addForecast(DayForecast forecast) {
        daysForecast.add(forecast);
    }

    public DayForecast getForecast(int dayNum) {
        return daysForecast.get(dayNum);
    }

    public List<DayForecast> getDaysForecast() {
        return daysForecast;
    }
}
