package com.dalveno.generic.dto;

/** An invoice to a dealer. */
public class DealerInvoiceDTO extends InvoiceAmountDTO {
}
