package com.dalveno.generic.response;

/** The secondary orders that match the criteria. */
public class SecondaryOrderListResponse extends BaseResponse {

    private SecondaryOrderListResponseData data;

    public SecondaryOrderListResponseData getData() {
        return data;
    }
}
