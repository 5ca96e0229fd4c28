package com.dalveno.generic.response;

/** Market targets with their achievement. */
public class MarketTargetListResponse extends BaseResponse {

    private MarketTargetListResponseData data;

    public MarketTargetListResponseData getData() {
        return data;
    }
}
