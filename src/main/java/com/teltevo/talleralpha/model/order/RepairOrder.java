/*
 * Holds all order data that the order PDFs draw from. Gson fills it from JSON keys named like the
 * fields. The four list fields start as empty lists, so a missing key gives an empty list when
 * Gson uses the no-arg constructor. Other object fields, such as client and vehicle, stay null
 * when absent. The is_miles flag tells how to label the kilometers number. is_assets_enable goes
 * with the assets list. service_reparation_state holds the states whose ids a Reparation lists.
 */
package com.teltevo.talleralpha.model.order;

import com.teltevo.talleralpha.model.Photo;
import com.teltevo.talleralpha.model.Vehicle.Vehicle;
import com.teltevo.talleralpha.model.Vehicle.VehicleAsset;
import com.teltevo.talleralpha.model.client.Client;

import java.util.ArrayList;

public class RepairOrder {
    private int order_number;
    private String created_at;
    private Client client;
    private String client_phone;
    private Vehicle vehicle;
    private String brand;
    /**
     * When true, kilometers holds a mileage reading instead of kilometres.
     */
    private boolean is_miles;
    private int kilometers;
    private int fuel;
    private int temperature;
    private boolean is_carwash;
    /**
     * Starts empty rather than null, so the list can be looped over without a null check unless
     * the JSON sets it to null explicitly.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private boolean is_assets_enable;
    private ArrayList<VehicleAsset> assets = new ArrayList<>();
    /**
     * These entries become the column headings, and the check targets, of the paint rows in
     * newCeldaPaintHeader and newCeldaPaintItemOrder.
     */
    private ArrayList<ReparationState> service_reparation_state = new ArrayList<>();
    private String straightening_painting_url;
    private String damages;
    private String message;
    private String client_signature_photo;
    private String hash_key;
    private String symbol;

    public int getOrder_number() {
        return order_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Client getClient() {
        return client;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getBrand() {
        return brand;
    }

    public boolean is_miles() {
        return is_miles;
    }

    public int getKilometers() {
        return kilometers;
    }

    public int getFuel() {
        return fuel;
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean is_carwash() {
        return is_carwash;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public boolean is_assets_enable() {
        return is_assets_enable;
    }

    public ArrayList<VehicleAsset> getAssets() {
        return assets;
    }

    public ArrayList<ReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public String getStraightening_painting_url() {
        return straightening_painting_url;
    }

    public String getDamages() {
        return damages;
    }

    public String getMessage() {
        return message;
    }

    public String getClient_signature_photo() {
        return client_signature_photo;
    }

    public String getHash_key() {
        return hash_key;
    }

    public String getSymbol() {
        return symbol;
    }
}
