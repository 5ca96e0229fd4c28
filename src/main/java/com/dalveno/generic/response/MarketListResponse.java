package com.dalveno.generic.response;

/** The answer to a list request for markets. */
public class MarketListResponse extends BaseResponse {

    private MarketListResponseData data;

    public MarketListResponseData getData() {
        return data;
    }

    public void setData(MarketListResponseData data) {
        this.data = data;
    }
}
