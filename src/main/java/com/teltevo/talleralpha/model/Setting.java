/*
 * The signed-in company's settings. Gson fills each field from the JSON key of the same name.
 */
package com.teltevo.talleralpha.model;

/**
 * The signed-in company's settings.
 */
public class Setting {
    private String lbl_ced_juridical;
    private int country_id;

    public String getLbl_ced_juridical() {
        return lbl_ced_juridical;
    }

    public int getCountry_id() {
        return country_id;
    }
}
