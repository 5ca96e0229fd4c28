package com.dalveno.generic.dto;

import java.io.Serializable;

/** A product line (a group of products with its own accounts and prices). */
public class ProductLineDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
