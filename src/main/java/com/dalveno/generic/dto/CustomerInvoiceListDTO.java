/*
 * Carries one invoice's summary for display. Every field is private with only a getter, and there
 * is no constructor or setter, so values can reach an instance only through reflection-based
 * mapping such as JSON or Java deserialization.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** One customer (retailer) invoice as the invoice list shows it, with its product lines. */
public class CustomerInvoiceListDTO implements Serializable {

    private Long id;
    private String invoiceNo;
    private String invoiceDate;
    private String customerName;
    /**
     * A primitive double, so an invoice whose total is absent reads as 0.0, not null.
     */
    private double totalAmount;
    private List<ItemDto> itemList;

    public Long getId() {
        return id;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public List<ItemDto> getItemList() {
        return itemList;
    }

    /** A product line of the invoice. */
    public static class ItemDto implements Serializable {
        private String productName;
        private Double quantity;
        private Double amount;

        public String getProductName() {
            return productName;
        }
    }
}
