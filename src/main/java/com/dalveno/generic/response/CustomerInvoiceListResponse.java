package com.dalveno.generic.response;

/** The answer to a customer invoice list request. */
public class CustomerInvoiceListResponse extends DataResponse<CustomerInvoiceListResponseData> {
}
