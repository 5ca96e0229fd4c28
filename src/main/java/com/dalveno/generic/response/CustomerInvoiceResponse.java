package com.dalveno.generic.response;

/** The answer to a customer invoice request by id. */
public class CustomerInvoiceResponse extends DataResponse<CustomerInvoiceResponseData> {
}
