/*
 * Only getters follow the constructor, so a journal's id, name and country id never change after
 * it is built.
 */
package net.jalravan.infonews.model;

/**
 * A newspaper of one country.
 */
public class Journal {

    private int id;
    private String name;
    private int countryId;

    public Journal(int id, String name, int countryId) {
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
}
