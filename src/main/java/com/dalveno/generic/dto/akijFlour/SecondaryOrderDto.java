package com.dalveno.generic.dto.akijFlour;

import com.dalveno.generic.dto.SecondaryOrderDTO;

/** A secondary order as the order details screen hands it to the invoice screen. */
public class SecondaryOrderDto extends SecondaryOrderDTO {
}
