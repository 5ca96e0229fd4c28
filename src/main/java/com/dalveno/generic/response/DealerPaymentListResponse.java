package com.dalveno.generic.response;

/** The dealer payments that match the criteria. */
public class DealerPaymentListResponse extends BaseResponse {

    private DealerPaymentListResponseData data;

    public DealerPaymentListResponseData getData() {
        return data;
    }
}
