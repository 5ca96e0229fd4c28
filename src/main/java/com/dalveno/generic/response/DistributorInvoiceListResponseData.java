package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorInvoiceDTO;

/** The invoices that a list request found, under "content". */
public class DistributorInvoiceListResponseData extends ContentListResponse.Data<DistributorInvoiceDTO> {
}
