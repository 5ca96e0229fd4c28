package com.dalveno.generic.dto;

/** A product line of an invoice. */
public class DistributorInvoiceDetailDTO extends OrderDetailsBaseDTO {

    public DistributorInvoiceDetailDTO() {
    }

    /** The invoice line for an order line: the same product, quantity, prices and discount. */
    public DistributorInvoiceDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
