package com.teltevo.talleralpha.model.review;

/**
 * A tax on an item's price, as a percentage of it.
 */
public class Tax {
    private double percentage;

    public double getPercentage() {
        return percentage;
    }
}
