package com.dalveno.generic.response;

/** The kinds of dealer shop. */
public class DealerTypeListResponse extends BaseResponse {

    private DealerTypeListResponseData data;

    public DealerTypeListResponseData getData() {
        return data;
    }
}
