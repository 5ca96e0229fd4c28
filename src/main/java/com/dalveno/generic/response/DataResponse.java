package com.dalveno.generic.response;

/** A reply whose data is one object of the given type. */
public class DataResponse<D> extends BaseResponse {

    private D data;

    public D getData() {
        return data;
    }
}
