package com.dalveno.generic.dto;

/** A product line of an invoice. */
public class DealerInvoiceDetailsDTO extends OrderDetailsBaseDTO {

    public DealerInvoiceDetailsDTO() {
    }

    /** The invoice line for an order line: the same product, quantity, prices and discount. */
    public DealerInvoiceDetailsDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
