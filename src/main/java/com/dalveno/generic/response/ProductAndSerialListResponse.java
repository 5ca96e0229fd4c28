package com.dalveno.generic.response;

/** The units that a list of serials names, each with its product. */
public class ProductAndSerialListResponse extends BaseResponse {

    private ProductAndSerialListResponseData data;

    public ProductAndSerialListResponseData getData() {
        return data;
    }
}
