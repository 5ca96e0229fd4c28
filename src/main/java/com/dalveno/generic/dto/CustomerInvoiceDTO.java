package com.dalveno.generic.dto;

import java.util.List;

/** An invoice to a customer; one made from a secondary order names the order, its retailer, lines and (as every order) its distributor and chosen campaigns. */
public class CustomerInvoiceDTO extends InvoiceAmountDTO {

    private Long orderId;
    private CustomerDTO customer;
    private List<OrderDetailsBaseDTO> customerInvoiceDetailList;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setCustomerInvoiceDetailList(List<OrderDetailsBaseDTO> customerInvoiceDetailList) {
        this.customerInvoiceDetailList = customerInvoiceDetailList;
    }
}
