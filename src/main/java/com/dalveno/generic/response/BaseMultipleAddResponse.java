package com.dalveno.generic.response;

/** The answer to a request that adds several records: their ids. */
public class BaseMultipleAddResponse extends BaseResponse {

    private BaseMultipleAddResponseData data;

    public BaseMultipleAddResponseData getData() {
        return data;
    }
}
