/*
 * Holds one day's forecast: a Weather, temperatures for each part of the day, and a timestamp that
 * getStringDate reads as milliseconds and formats as day/month/year.
 */
package net.jalravan.infonews.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayForecast {

    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    public Weather weather = new Weather();
    public ForecastTemp forecastTemp = new ForecastTemp();
    public long timestamp;

    public String getStringDate()
    {
        return sdf.format(new Date(timestamp));
    }

    public class ForecastTemp {
        public float day;
        public float min;
        public float max;
        public float night;
        public float eve;
        public float morning;
    }
}
