package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerInvoiceDTO;

/** A customer invoice with its lines. */
public class CustomerInvoiceResponseData {

    private CustomerInvoiceDTO customerInvoice;

    public CustomerInvoiceDTO getCustomerInvoice() {
        return customerInvoice;
    }
}
