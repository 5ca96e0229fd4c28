package com.dalveno.generic.response;

/** The answer to a list request for payment methods. */
public class PaymentMethodListResponse extends BaseResponse {

    private PaymentMethodListResponseData data;

    public PaymentMethodListResponseData getData() {
        return data;
    }
}
