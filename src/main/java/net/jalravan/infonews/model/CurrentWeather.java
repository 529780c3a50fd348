/*
 * Holds one snapshot of current conditions and moves it across a Parcel. WearActivity builds it
 * with the seven-argument constructor from a DataMap, or with the no-argument one when no current
 * data arrived. The Parcel constructor and writeToParcel must use the same field order, so they
 * have to be changed together.
 */
package net.jalravan.infonews.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentWeather implements Parcelable {

    private final int version = 1;
    private double temperature;
    private double humidity;
    private String location;
    private double pressure;
    private String weather;
    private double wind;
    private String icon;

    public CurrentWeather(double temp, double humidity, String location, double pressure,
                          String weather, double wind, String icon) {

        this.temperature = temp;
        this.humidity = humidity;
        this.location = location;
        this.pressure = pressure;
        this.weather = weather;
        this.wind = wind;
        this.icon = icon;
    }

    /**
     * Empty instance that WearActivity.updateWeather keeps when the DataMap for current weather is
     * null. The numbers stay 0.0 and the strings stay null, so readers should expect a null
     * location, weather and icon.
     */
    public CurrentWeather() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: weather, temperature, location,
     * pressure, humidity, wind, icon. Reordering only one side puts values in the wrong fields,
     * for example pressure read back as humidity.
     */
    public CurrentWeather(Parcel source) {
        this.weather = source.readString();
        this.temperature = source.readDouble();
        this.location = source.readString();
        this.pressure = source.readDouble();
        this.humidity = source.readDouble();
        this.wind = source.readDouble();
        this.icon = source.readString();
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public String getLocation() {
        return location;
    }

    public double getPressure() {
        return pressure;
    }

    public String getWeather() {
        return weather;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {

        return "current temp : " + temperature + " humidity : " + humidity + " location : " + location + " pressure : " + pressure + " weather : " + weather + "wind : " + wind;
    }


    /**
     * This write order is the contract the Parcel constructor depends on. Wind is written here
     * even though no getter returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weather);
        dest.writeDouble(temperature);
        dest.writeString(location);
        dest.writeDouble(pressure);
        dest.writeDouble(humidity);
        dest.writeDouble(wind);
        dest.writeString(icon);
    }

    /**
     * Android looks up this field to rebuild instances from a Parcel; createFromParcel only
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CurrentWeather> CREATOR = new Parcelable
            .Creator<CurrentWeather>() {
        public CurrentWeather createFromParcel(Parcel in) {
            return new CurrentWeather(in);
        }

        public CurrentWeather[] newArray(int size) {
            return new CurrentWeather[size];
        }
    };

    public int describeContents() {
        return 0;
    }

}
