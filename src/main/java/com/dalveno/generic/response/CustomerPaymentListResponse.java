package com.dalveno.generic.response;

/** The customer payments that match the criteria. */
public class CustomerPaymentListResponse extends BaseResponse {

    private CustomerPaymentListResponseData data;

    public CustomerPaymentListResponseData getData() {
        return data;
    }
}
