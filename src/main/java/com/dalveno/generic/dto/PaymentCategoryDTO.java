package com.dalveno.generic.dto;

import java.io.Serializable;

/** A category that payments are booked under. */
public class PaymentCategoryDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
