/*
 * The client's details printed on orders and reviews. Gson fills each field from the JSON key with
 * the same name. Missing strings stay null and a missing exempt flag stays false, so callers must
 * handle null text.
 */
package com.teltevo.talleralpha.model.client;

public class Client {
    private String name;
    private String address;
    private String identification;
    private String email;
    private String whatsapp_number;
    private String civil_status;
    /**
     * Read through isExempt(), unlike the snake-case getters of the other fields.
     */
    private boolean exempt;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getIdentification() {
        return identification;
    }

    public String getEmail() {
        return email;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public String getCivil_status() {
        return civil_status;
    }

    public boolean isExempt() {
        return exempt;
    }
}
