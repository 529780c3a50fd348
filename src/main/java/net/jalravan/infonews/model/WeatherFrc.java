/*
 * Carries one day's forecast values, filled once by the constructor and read back through getters;
 * there are no setters, so an instance does not change after it is built.
 */
package net.jalravan.infonews.model;

/**
 * One day's forecast as shown in the daily weather notification; icon is a drawable id.
 */
public class WeatherFrc {

    private String dayName;
    private String date;
    private String description;
    private double day;
    private double morning;
    private double evening;
    private double night;
    private double min;
    private double max;
    private int icon;

    /**
     * The six temperatures are all doubles passed by position (day, morning, evening, night, min,
     * max), so swapping two of them compiles and silently mislabels the values.
     */
    public WeatherFrc(String dayName, String date, String description, double day, double morning,
                      double evening, double night, double min, double max, int icon) {
        this.dayName = dayName;
        this.date = date;
        this.description = description;
        this.day = day;
        this.morning = morning;
        this.evening = evening;
        this.night = night;
        this.min = min;
        this.max = max;
        this.icon = icon;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public int getIcon() {
        return icon;
    }
}
