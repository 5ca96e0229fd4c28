package com.dalveno.generic.dto;

import java.io.Serializable;

/** What a payment is for (kept per dealer, distributor and product line, or customer). */
public class PaymentPurposeDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
