package com.dalveno.generic.response;

/** The reasons a return can be made for. */
public class ReturnReasonListResponse extends BaseResponse {

    private ReturnReasonListResponseData data;

    public ReturnReasonListResponseData getData() {
        return data;
    }
}
