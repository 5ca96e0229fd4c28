package com.dalveno.generic.dto;

import java.io.Serializable;

/** What every kind of invoice carries for paying it: its id, its total and what has been paid of it. */
public class InvoiceAmountDTO implements Serializable {

    private Long id;
    private Double totalAmount;
    private Double paidAmount;

    public Long getId() {
        return id;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }
}
