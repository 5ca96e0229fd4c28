package com.dalveno.generic.response;

/** The answer to a distributor invoice list request. */
public class DistributorInvoiceListResponse extends DataResponse<DistributorInvoiceListResponseData> {
}
