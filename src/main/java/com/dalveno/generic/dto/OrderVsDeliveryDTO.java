package com.dalveno.generic.dto;

import java.io.Serializable;

/** Ordered against delivered quantity for one user, SKU or brand. */
public class OrderVsDeliveryDTO implements Serializable {

    private String name;
    private Double orderedQuantity;
    private Double deliveredQuantity;

    public String getName() {
        return name;
    }

    public Double getOrderedQuantity() {
        return orderedQuantity;
    }

    public Double getDeliveredQuantity() {
        return deliveredQuantity;
    }
}
