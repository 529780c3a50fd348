/*
 * Holds one hourly forecast entry (hour label, icon key, temperature and weather text), built by
 * WearActivity.parseForecastHour from a DataMap or restored from a Parcel. The Parcel constructor
 * and writeToParcel share the order hour, icon, temp, weather, so a new field has to go into both
 * at the same position.
 */
package net.jalravan.infonews.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherForecastHour implements Parcelable {

    private String hour;
    private String icon;
    private double temp;
    private String weather;

    /**
     * Reads in the order writeToParcel writes. Because both leading fields are strings, swapping
     * hour and icon on one side raises no error; it just shows the icon key as the hour.
     */
    public WeatherForecastHour(Parcel source) {

        hour = source.readString();
        icon = source.readString();
        temp = source.readDouble();
        weather = source.readString();
    }

    public WeatherForecastHour(String hour, String icon, double temp, String weather) {

        this.hour = hour;
        this.icon = icon;
        this.temp = temp;
        this.weather = weather;
    }

    public String getHour() {
        return hour;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemp() {
        return temp;
    }

    public String getWeather() {
        return weather;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Weather : " + weather + " iconid : " + icon + " temp : " + temp + " hour : " + hour;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hour);
        dest.writeString(icon);
        dest.writeDouble(temp);
        dest.writeString(weather);

    }


    /**
     * Android finds this field by name to unparcel instances; both methods only delegate.
     */
    public static final Creator<WeatherForecastHour> CREATOR = new Creator<WeatherForecastHour>() {

        public WeatherForecastHour createFromParcel(Parcel source) {

            return new WeatherForecastHour(source);
        }

        public WeatherForecastHour[] newArray(int size) {

            return new WeatherForecastHour[size];
        }

    };

}
