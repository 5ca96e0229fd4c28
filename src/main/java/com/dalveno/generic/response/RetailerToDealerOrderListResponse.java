package com.dalveno.generic.response;

/** The retailer-to-dealer orders that match the criteria. */
public class RetailerToDealerOrderListResponse extends BaseResponse {

    private RetailerToDealerOrderListResponseData data;

    public RetailerToDealerOrderListResponseData getData() {
        return data;
    }
}
