package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerInvoiceDTO;

/** The invoices that a list request found, under "content". */
public class DealerInvoiceListResponseData extends ContentListResponse.Data<DealerInvoiceDTO> {
}
