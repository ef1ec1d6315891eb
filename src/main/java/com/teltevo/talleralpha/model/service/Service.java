package com.teltevo.talleralpha.model.service;

import com.teltevo.talleralpha.model.review.ReviewServiceItem;

import java.util.ArrayList;

/**
 * A service of the review grid with the items checked under it.
 */
public class Service {
    private int id;
    private String name;
    private ArrayList<ReviewServiceItem> service_item;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ReviewServiceItem> getService_item() {
        return service_item;
    }
}
