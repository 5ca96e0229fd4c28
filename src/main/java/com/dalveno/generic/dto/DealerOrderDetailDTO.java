package com.dalveno.generic.dto;

/** A product line of a dealer order. */
public class DealerOrderDetailDTO extends OrderDetailsBaseDTO {

    public DealerOrderDetailDTO() {
    }

    /** A copy of another line (a cart line sent as an order line). */
    public DealerOrderDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
