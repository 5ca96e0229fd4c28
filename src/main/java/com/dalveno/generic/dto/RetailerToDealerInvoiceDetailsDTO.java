package com.dalveno.generic.dto;

/** A product line of an invoice. */
public class RetailerToDealerInvoiceDetailsDTO extends OrderDetailsBaseDTO {

    public RetailerToDealerInvoiceDetailsDTO() {
    }

    /** The invoice line for an order line: the same product, quantity, prices and discount. */
    public RetailerToDealerInvoiceDetailsDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
