package com.teltevo.talleralpha.model.service;

/**
 * A mechanic who worked on a service item, with the time spent.
 */
public class Mechanic {
    private String name;
    private String time;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
