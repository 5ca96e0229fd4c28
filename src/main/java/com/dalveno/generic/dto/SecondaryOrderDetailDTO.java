package com.dalveno.generic.dto;

/** A product line of a secondary order. */
public class SecondaryOrderDetailDTO extends OrderDetailsBaseDTO {

    public SecondaryOrderDetailDTO() {
    }

    /** A copy of another line (a cart line sent as an order line). */
    public SecondaryOrderDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
