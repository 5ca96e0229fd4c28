package com.dalveno.generic.response;

/** The answer to an add request: the id the server gave the new record. */
public class BaseAddResponse extends BaseResponse {

    private BaseAddResponseData data;

    public BaseAddResponseData getData() {
        return data;
    }
}
