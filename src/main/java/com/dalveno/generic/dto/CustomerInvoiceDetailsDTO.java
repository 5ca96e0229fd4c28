package com.dalveno.generic.dto;

/** A product line of an invoice. */
public class CustomerInvoiceDetailsDTO extends OrderDetailsBaseDTO {

    public CustomerInvoiceDetailsDTO() {
    }

    /** The invoice line for an order line: the same product, quantity, prices and discount. */
    public CustomerInvoiceDetailsDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
