package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerInvoiceDTO;

/** The invoices that a list request found, under "content". */
public class CustomerInvoiceListResponseData extends ContentListResponse.Data<CustomerInvoiceDTO> {
}
