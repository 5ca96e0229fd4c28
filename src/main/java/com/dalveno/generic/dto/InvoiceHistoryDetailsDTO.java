package com.dalveno.generic.dto;

import java.io.Serializable;

/** One day of an invoice history: how many invoices were made, their total and what is paid of it. */
public class InvoiceHistoryDetailsDTO implements Serializable {

    private String date;
    private Integer invoiceCount;
    private Double totalAmount;
    private Double paidAmount;

    public String getDate() {
        return date;
    }

    public Integer getInvoiceCount() {
        return invoiceCount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }
}
