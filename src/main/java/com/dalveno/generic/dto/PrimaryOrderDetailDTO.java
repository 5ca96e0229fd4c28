package com.dalveno.generic.dto;

/** A product line of a primary order. */
public class PrimaryOrderDetailDTO extends OrderDetailsBaseDTO {

    public PrimaryOrderDetailDTO() {
    }

    /** A copy of another line (a cart line sent as an order line). */
    public PrimaryOrderDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }
}
