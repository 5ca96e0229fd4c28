package com.dalveno.generic.dto;

/** A line of a distributor's delivery challan. */
public class DistributorDeliveryChallanDetailsDTO extends DeliveryChallanDetailsDTO {
}
