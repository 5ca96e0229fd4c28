package com.dalveno.generic.response;

/** The answer to a distributor's serial-tracked main stock list. */
public class ProductSerialInfoDistributorMainStockListResponse extends BaseResponse {

    private ProductSerialInfoDistributorMainStockListResponseData data;

    public ProductSerialInfoDistributorMainStockListResponseData getData() {
        return data;
    }
}
