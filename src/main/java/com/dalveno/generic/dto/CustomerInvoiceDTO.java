package com.dalveno.generic.dto;

import java.util.List;

/**
 * A customer's (retailer's) invoice, made from a secondary order: the order is named by orderId
 * (the retailer invoice screen) or secondaryOrderId (the invoice screen); customer, distributor
 * and campaigns are the base's.
 */
public class CustomerInvoiceDTO extends InvoiceBaseDTO {

    private Long orderId;

    private Long secondaryOrderId;

    private List<CustomerInvoiceDetailsDTO> customerInvoiceDetailList;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public List<CustomerInvoiceDetailsDTO> getCustomerInvoiceDetailList() {
        return customerInvoiceDetailList;
    }

    public void setCustomerInvoiceDetailList(List<CustomerInvoiceDetailsDTO> customerInvoiceDetailList) {
        this.customerInvoiceDetailList = customerInvoiceDetailList;
    }

    public void setSecondaryOrderId(Long secondaryOrderId) {
        this.secondaryOrderId = secondaryOrderId;
    }
}
