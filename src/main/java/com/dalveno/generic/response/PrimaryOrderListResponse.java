package com.dalveno.generic.response;

/** The primary orders that match the criteria. */
public class PrimaryOrderListResponse extends BaseResponse {

    private PrimaryOrderListResponseData data;

    public PrimaryOrderListResponseData getData() {
        return data;
    }
}
