package com.teltevo.talleralpha.model.service;

import java.util.ArrayList;

/**
 * The reparation of a straightening or painting item: the ids of the order's reparation states
 * that it goes through.
 */
public class Reparation {
    private ArrayList<Integer> states = new ArrayList<>();

    public ArrayList<Integer> getStates() {
        return states;
    }
}
