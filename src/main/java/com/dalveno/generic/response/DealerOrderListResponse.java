package com.dalveno.generic.response;

/** The dealer orders that match the criteria. */
public class DealerOrderListResponse extends BaseResponse {

    private DealerOrderListResponseData data;

    public DealerOrderListResponseData getData() {
        return data;
    }
}
