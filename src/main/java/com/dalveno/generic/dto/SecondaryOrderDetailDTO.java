package com.dalveno.generic.dto;

import java.util.ArrayList;
import java.util.List;

/** A product line of a secondary order. */
public class SecondaryOrderDetailDTO extends OrderDetailsBaseDTO {

    public SecondaryOrderDetailDTO() {
    }

    /** A copy of another line (a cart line sent as an order line). */
    public SecondaryOrderDetailDTO(OrderDetailsBaseDTO line) {
        super(line);
    }

    /** Copies of the lines (none for none). */
    public static List<SecondaryOrderDetailDTO> of(List<? extends OrderDetailsBaseDTO> lines) {
        List<SecondaryOrderDetailDTO> copies = new ArrayList<>();
        if (lines != null) for (OrderDetailsBaseDTO line : lines) copies.add(new SecondaryOrderDetailDTO(line));
        return copies;
    }
}
