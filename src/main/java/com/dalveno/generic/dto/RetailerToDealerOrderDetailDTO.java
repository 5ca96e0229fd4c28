package com.dalveno.generic.dto;

/** A product line of a retailer-to-dealer order. */
public class RetailerToDealerOrderDetailDTO extends OrderDetailsBaseDTO {

    public RetailerToDealerOrderDetailDTO() {
    }

    /** A copy of another line (a cart line sent as an order line). */
    public RetailerToDealerOrderDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
