package com.dalveno.generic.response;

/** The dealers that match the criteria. */
public class DealerListResponse extends BaseResponse {

    private DealerListResponseData data;

    public DealerListResponseData getData() {
        return data;
    }
}
