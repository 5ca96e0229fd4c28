/*
 * Wraps one distributor invoice as the data that DistributorInvoiceResponse exposes through
 * DataResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorInvoiceDTO;

/** A distributor invoice with its lines. */
public class DistributorInvoiceResponseData {

    private DistributorInvoiceDTO distributorInvoice;

    public DistributorInvoiceDTO getDistributorInvoice() {
        return distributorInvoice;
    }
}
