/*
 * Holds the forecast for one day: the date and day strings, the max and min temperature, a weather
 * description and an icon key, as WearActivity.parseForecastDay copies them from a DataMap. The
 * Parcel constructor and writeToParcel share one field order (date, day, max, min, weather, icon),
 * and CREATOR connects the two.
 */
package net.jalravan.infonews.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherForecastDay implements Parcelable {

    private String date;
    private String day;
    private double maxTemp;
    private double minTemp;
    private String weather;
    private String icon;

    /**
     * Must read in the same order writeToParcel writes. The two doubles sit between the strings,
     * so swapping maxTemp and minTemp on one side does not fail; it silently inverts the range.
     */
    public WeatherForecastDay(Parcel source) {

        date = source.readString();
        day = source.readString();
        maxTemp = source.readDouble();
        minTemp = source.readDouble();
        weather = source.readString();
        icon = source.readString();
    }

    /**
     * Arguments are stored as given, with no check that maxtemp is at least mintemp. WearActivity
     * passes the DataMap's "max" and "min" values here.
     */
    public WeatherForecastDay(String date, String day, double maxtemp, double mintemp, String weather, String icon) {
        this.date = date;
        this.day = day;
        this.maxTemp = maxtemp;
        this.minTemp = mintemp;
        this.weather = weather;
        this.icon = icon;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public String getWeather() {
        return weather;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {

        return "date : " + date + " day : " + day + " max_temp : " + maxTemp + " min_temp : " + minTemp + " weather : " + weather;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.date);
        dest.writeString(this.day);
        dest.writeDouble(this.maxTemp);
        dest.writeDouble(this.minTemp);
        dest.writeString(this.weather);
        dest.writeString(this.icon);

    }

    /**
     * Static field that Android uses to create instances from a Parcel; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<WeatherForecastDay> CREATOR = new Parcelable.Creator<WeatherForecastDay>() {

        @Override
        public WeatherForecastDay createFromParcel(Parcel source) {

            return new WeatherForecastDay(source);
        }

        @Override
        public WeatherForecastDay[] newArray(int size) {

            return new WeatherForecastDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
