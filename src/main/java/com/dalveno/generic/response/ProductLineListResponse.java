package com.dalveno.generic.response;

/** The product lines the server holds. */
public class ProductLineListResponse extends BaseResponse {

    private ProductLineListResponseData data;

    public ProductLineListResponseData getData() {
        return data;
    }
}
