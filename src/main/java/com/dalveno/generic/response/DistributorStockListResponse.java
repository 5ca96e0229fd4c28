/*
 * Answer whose data wraps one distributor's stock records in DistributorStockListResponseData.
 */
package com.dalveno.generic.response;

/** One distributor's stock. */
public class DistributorStockListResponse extends BaseResponse {

    private DistributorStockListResponseData data;

    public DistributorStockListResponseData getData() {
        return data;
    }
}
