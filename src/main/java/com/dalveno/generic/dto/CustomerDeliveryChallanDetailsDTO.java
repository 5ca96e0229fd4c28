package com.dalveno.generic.dto;

/** A line of a delivery challan to a customer. */
public class CustomerDeliveryChallanDetailsDTO extends DeliveryChallanDetailsDTO {
}
