/*
 * A vehicle review as printed in the review PDFs. Gson fills it from same-named JSON keys. Unlike
 * RepairOrder, the services list has no initial value and is null when the key is missing.
 * is_miles decides how to label the kilometers value.
 */
package com.teltevo.talleralpha.model.review;

import com.teltevo.talleralpha.model.Vehicle.Vehicle;
import com.teltevo.talleralpha.model.client.Client;

import java.util.ArrayList;

public class Review {
    private int review_number;
    private String created_at;
    private Vehicle vehicle;
    private Client client;
    private String review_package;
    /**
     * Each entry becomes one service box of the review grid through loadItemsRV or
     * loadItemsRV_VIVAS.
     */
    private ArrayList<ReviewService> services;
    private String observation;
    private int fuel_level;
    private boolean is_miles;
    private int kilometers;

    public int getReview_number() {
        return review_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Client getClient() {
        return client;
    }

    public String getReview_package() {
        return review_package;
    }

    public ArrayList<ReviewService> getServices() {
        return services;
    }

    public String getObservation() {
        return observation;
    }

    public int getFuel_level() {
        return fuel_level;
    }

    public boolean is_miles() {
        return is_miles;
    }

    public int getKilometers() {
        return kilometers;
    }
}
