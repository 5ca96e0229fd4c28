/*
 * Returned-unit list answer; its data wraps the units in the content list of
 * ReturnedProductListResponseData.
 */
package com.dalveno.generic.response;

/** Returned units found by serial. */
public class ReturnedProductListResponse extends BaseResponse {

    private ReturnedProductListResponseData data;

    public ReturnedProductListResponseData getData() {
        return data;
    }
}
