/*
 * A catalog entry that carries only a name.
 */
package com.teltevo.talleralpha.model.Vehicle;

public class VehicleFuel {
    private String name;

    public String getName() {
        return name;
    }
}
