/*
 * A line of work on an order. Gson fills it from same-named JSON keys. Only the mechanics list
 * starts as an empty list. The reparation field stays null when absent, and newCeldaPaintItemOrder
 * cannot take a null reparation.
 */
package com.teltevo.talleralpha.model.service;

import java.util.ArrayList;

public class ServiceItem {
    private String name;
    private double quantity;
    private double price;
    private int service_type_id;
    private boolean is_repair;
    private boolean is_observation;
    private ArrayList<Mechanic> mechanics = new ArrayList<>();
    private Reparation reparation;

    public String getName() {
        return name;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public boolean is_repair() {
        return is_repair;
    }

    public boolean is_observation() {
        return is_observation;
    }

    public ArrayList<Mechanic> getMechanics() {
        return mechanics;
    }

    public Reparation getReparation() {
        return reparation;
    }
}
