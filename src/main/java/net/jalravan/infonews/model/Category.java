package net.jalravan.infonews.model;

/**
 * A news category; ids start at 1 and follow the order of R.array.categories.
 */
public class Category {

    /**
     * Both fields are set only by the constructor.
     */
    private int id;
    private String name;

    public Category(int id, String name) {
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
