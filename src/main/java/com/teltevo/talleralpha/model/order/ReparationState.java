package com.teltevo.talleralpha.model.order;

/**
 * A state that a straightening or painting item goes through, such as disassembly or paint.
 */
public class ReparationState {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
