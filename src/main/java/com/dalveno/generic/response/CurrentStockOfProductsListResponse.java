package com.dalveno.generic.response;

/** The current stock of each product. */
public class CurrentStockOfProductsListResponse extends BaseResponse {

    private CurrentStockOfProductsListResponseData data;

    public CurrentStockOfProductsListResponseData getData() {
        return data;
    }
}
