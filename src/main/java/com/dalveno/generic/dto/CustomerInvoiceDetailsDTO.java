package com.dalveno.generic.dto;

import java.util.ArrayList;
import java.util.List;

/** A product line of an invoice. */
public class CustomerInvoiceDetailsDTO extends OrderDetailsBaseDTO {

    public CustomerInvoiceDetailsDTO() {
    }

    /** The invoice line for an order line: the same product, quantity, prices and discount. */
    public CustomerInvoiceDetailsDTO(OrderDetailsBaseDTO line) {
        super(line);
    }

    /** Copies of the lines (none for none). */
    public static List<CustomerInvoiceDetailsDTO> of(List<? extends OrderDetailsBaseDTO> lines) {
        List<CustomerInvoiceDetailsDTO> copies = new ArrayList<>();
        if (lines != null) for (OrderDetailsBaseDTO line : lines) copies.add(new CustomerInvoiceDetailsDTO(line));
        return copies;
    }
}
