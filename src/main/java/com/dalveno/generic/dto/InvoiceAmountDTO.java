package com.dalveno.generic.dto;

/**
 * What every kind of invoice carries for paying it: its id and its total (as every order and
 * invoice does) and what has been paid of it.
 */
public class InvoiceAmountDTO extends OrderBaseDTO {

    private Double paidAmount;

    public Double getPaidAmount() {
        return paidAmount;
    }
}
