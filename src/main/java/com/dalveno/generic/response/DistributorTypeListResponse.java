package com.dalveno.generic.response;

/** The answer to a list request for distributor types. */
public class DistributorTypeListResponse extends BaseResponse {

    private DistributorTypeListResponseData data;

    public DistributorTypeListResponseData getData() {
        return data;
    }

    public void setData(DistributorTypeListResponseData data) {
        this.data = data;
    }
}
