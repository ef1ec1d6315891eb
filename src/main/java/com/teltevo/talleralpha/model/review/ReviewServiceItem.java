package com.teltevo.talleralpha.model.review;

import java.util.ArrayList;

/**
 * An item checked on a review. status is 1 no attention needed, 2 future attention, 3 immediate
 * attention or 4 does not have.
 */
public class ReviewServiceItem {
    private String name;
    private int status;
    private double price;
    private ArrayList<Tax> tax_list;
    private boolean apply_iva;
    private double price_iva;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<Tax> getTax_list() {
        return tax_list;
    }

    public boolean isApply_iva() {
        return apply_iva;
    }

    public double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(double price_iva) {
        this.price_iva = price_iva;
    }
}
