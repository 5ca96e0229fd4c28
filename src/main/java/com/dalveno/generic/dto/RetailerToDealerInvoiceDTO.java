package com.dalveno.generic.dto;

/** An invoice of a retailer's order to a dealer. */
public class RetailerToDealerInvoiceDTO extends InvoiceAmountDTO {
}
