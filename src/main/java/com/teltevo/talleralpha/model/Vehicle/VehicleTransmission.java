package com.teltevo.talleralpha.model.Vehicle;

/**
 * A named catalog entry, as the fuel is.
 */
public class VehicleTransmission extends VehicleFuel {
}
