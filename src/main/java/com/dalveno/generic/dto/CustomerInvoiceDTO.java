package com.dalveno.generic.dto;

/** An invoice to a customer. */
public class CustomerInvoiceDTO extends InvoiceAmountDTO {
}
