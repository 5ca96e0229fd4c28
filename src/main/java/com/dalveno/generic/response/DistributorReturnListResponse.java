/*
 * Answer whose data wraps the distributor returns in DistributorReturnListResponseData, on top of
 * BaseResponse.
 */
package com.dalveno.generic.response;

/** Distributors' product returns. */
public class DistributorReturnListResponse extends BaseResponse {

    private DistributorReturnListResponseData data;

    public DistributorReturnListResponseData getData() {
        return data;
    }
}
