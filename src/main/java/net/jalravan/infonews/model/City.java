/*
 * Holds a city's id, name and country id, which are fixed at construction. Its temperature and
 * weather icon id stay 0 until their setters are called.
 */
package net.jalravan.infonews.model;

/**
 * A city of one country, with the current weather the widget shows for it.
 */
public class City {

    private int id;
    private String name;
    private int countryId;
    /**
     * Degrees Celsius; 0.0 before setCelciusTemp is called, which can't be told apart from a
     * measured zero.
     */
    private double celciusTemp;
    private int iconWeatherId;

    public City(int id, String name, int countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCountryId() {
        return countryId;
    }

    public double getCelciusTemp() {
        return celciusTemp;
    }

    public void setCelciusTemp(double celciusTemp) {
        this.celciusTemp = celciusTemp;
    }

    public int getIconWeatherId() {
        return iconWeatherId;
    }

    public void setIconWeatherId(int iconWeatherId) {
        this.iconWeatherId = iconWeatherId;
    }
}
