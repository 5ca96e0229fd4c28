package com.dalveno.generic.dto;

/** An invoice to a distributor. */
public class DistributorInvoiceDTO extends InvoiceAmountDTO {
}
