/*
 * Answer whose data wraps a distributor's returned stock records in
 * DistributorReturnStockListResponseData.
 */
package com.dalveno.generic.response;

/** A distributor's returned stock. */
public class DistributorReturnStockListResponse extends BaseResponse {

    private DistributorReturnStockListResponseData data;

    public DistributorReturnStockListResponseData getData() {
        return data;
    }
}
