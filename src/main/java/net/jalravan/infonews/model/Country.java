package net.jalravan.infonews.model;

/**
 * A country; its id is its line in country.txt and equals the LangManager code.
 */
public class Country {

    /**
     * Both fields are set only by the constructor; there are no setters.
     */
    private int id;
    private String name;

    public Country(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
