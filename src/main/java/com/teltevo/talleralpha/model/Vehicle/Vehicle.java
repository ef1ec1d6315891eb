/*
 * Holds the vehicle data printed on orders and reviews. Gson fills it by matching each field name
 * to a JSON key, so renaming a field silently leaves that value unset. Absent numbers stay 0,
 * absent booleans stay false and absent strings stay null. The fuel and transmission fields start
 * as empty objects. When Gson builds the class through its no-arg constructor, those getters
 * therefore return an object even if the JSON omits them. Each boolean flag has a matching amount:
 * is_deductible goes with deductible, and is_demerito goes with demerito.
 */
package com.teltevo.talleralpha.model.Vehicle;

public class Vehicle {
    private String plaque;
    private String brand_name;
    private String model_name;
    private String style_name;
    private int year;
    private String chassis;
    private String color;
    private String code_color;
    /**
     * Initialised here, so getVehicle_fuel().getName() does not throw when the key is missing. The
     * name itself may still be null.
     */
    private VehicleFuel vehicle_fuel = new VehicleFuel();
    private VehicleTransmission vehicle_transmission = new VehicleTransmission();
    private int insurance_policy_id;
    private String insurance_policy_name;
    private String insurance_contact_name;
    private String name_insure;
    private String policy;
    /**
     * Returned by is_deductible(), not by a get-prefixed getter.
     */
    private boolean is_deductible;
    private double deductible;
    private boolean is_demerito;
    private double demerito;
    private String notice_number;

    public String getPlaque() {
        return plaque;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getStyle_name() {
        return style_name;
    }

    public int getYear() {
        return year;
    }

    public String getChassis() {
        return chassis;
    }

    public String getColor() {
        return color;
    }

    public String getCode_color() {
        return code_color;
    }

    public VehicleFuel getVehicle_fuel() {
        return vehicle_fuel;
    }

    public VehicleTransmission getVehicle_transmission() {
        return vehicle_transmission;
    }

    public int getInsurance_policy_id() {
        return insurance_policy_id;
    }

    public String getInsurance_policy_name() {
        return insurance_policy_name;
    }

    public String getInsurance_contact_name() {
        return insurance_contact_name;
    }

    public String getName_insure() {
        return name_insure;
    }

    public String getPolicy() {
        return policy;
    }

    public boolean is_deductible() {
        return is_deductible;
    }

    public double getDeductible() {
        return deductible;
    }

    public boolean is_demerito() {
        return is_demerito;
    }

    public double getDemerito() {
        return demerito;
    }

    public String getNotice_number() {
        return notice_number;
    }
}
