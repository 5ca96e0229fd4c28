package com.dalveno.generic.response;

import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;

/** The invoices that a list request found, under "content". */
public class RetailerToDealerInvoiceListResponseData extends ContentListResponse.Data<RetailerToDealerInvoiceDTO> {
}
