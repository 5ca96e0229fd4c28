package com.dalveno.generic.response;

/** The answer to a distributor invoice request by id. */
public class DistributorInvoiceResponse extends DataResponse<DistributorInvoiceResponseData> {
}
