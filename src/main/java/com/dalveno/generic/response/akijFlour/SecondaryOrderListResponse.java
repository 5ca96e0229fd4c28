package com.dalveno.generic.response.akijFlour;

import com.dalveno.generic.response.BaseResponse;

/** The answer to a secondary order list request. */
public class SecondaryOrderListResponse extends BaseResponse {

    private SecondaryOrderListResponseData data;

    public SecondaryOrderListResponseData getData() {
        return data;
    }
}
