package com.dalveno.generic.response;

/** One page of the customer list. */
public class CustomerListResponse extends BaseResponse {

    private CustomerListResponseData data;

    public CustomerListResponseData getData() {
        return data;
    }
}
