package com.dalveno.generic.response;

/** The distributor payments that match the criteria. */
public class DistributorPaymentListResponse extends BaseResponse {

    private DistributorPaymentListResponseData data;

    public DistributorPaymentListResponseData getData() {
        return data;
    }
}
