package com.teltevo.talleralpha.model.Vehicle;

/**
 * An asset checked on the vehicle at reception. state is 1 good, 2 regular or 3 bad.
 */
public class VehicleAsset {
    private int id;
    private String name;
    private int state;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
