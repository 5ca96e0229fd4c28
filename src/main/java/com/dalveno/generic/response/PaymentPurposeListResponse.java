package com.dalveno.generic.response;

/** The answer to a list request for payment purposes. */
public class PaymentPurposeListResponse extends BaseResponse {

    private PaymentPurposeListResponseData data;

    public PaymentPurposeListResponseData getData() {
        return data;
    }
}
