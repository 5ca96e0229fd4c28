package com.dalveno.generic.response;

/** The answer to a check: whether it passed. */
public class BaseSuccessResponse extends BaseResponse {

    private BaseSuccessResponseData data;

    public BaseSuccessResponseData getData() {
        return data;
    }
}
