/*
 * Holds an index's name, symbol, points and percentage variation, which cannot change after
 * construction; the two-argument constructor starts both numbers at zero.
 */
package net.jalravan.infonews.model;

public class Index {

    private String name;
    private String symbol;
    private double points;
    private double variation;

    public Index(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
        this.variation = 0;
        this.points = 0;
    }

    public Index(String name, String symbol, double variation, double points) {
        this.name = name;
        this.symbol = symbol;
        this.variation = variation;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getVariation() {
        return variation;
    }

    /**
     * Adds '+' for zero and positive values, and negatives keep their own minus sign: 1.5 gives
     * '+1.5%', -0.3 gives '-0.3%' and 0 gives '+0.0%'.
     */
    public String getVariationToString()
    {
        return "" + (variation >= 0 ? "+" : "") + String.valueOf(variation) + "%";
    }

    public double getPoints() {
        return points;
    }
}
