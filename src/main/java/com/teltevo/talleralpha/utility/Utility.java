package com.teltevo.talleralpha.utility;

import com.teltevo.talleralpha.model.review.Tax;

import java.util.ArrayList;

public class Utility {

    public static boolean IS_EMPTY_OR_NULL(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The price plus every tax of the list, each a percentage of the price, when apply_iva; else
     * the price unchanged.
     */
    public static double CALCULATE_PRICE_IVA(ArrayList<Tax> tax_list, double price, boolean apply_iva) {
        double price_iva = price;
        if (apply_iva && tax_list != null) {
            for (Tax tax : tax_list) {
                price_iva += price * tax.getPercentage() / 100;
            }
        }
        return price_iva;
    }
}
