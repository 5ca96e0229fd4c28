package com.dalveno.generic.response;

/** The answer to a list request for distributors. */
public class DistributorListResponse extends BaseResponse {

    private DistributorListResponseData data;

    public DistributorListResponseData getData() {
        return data;
    }

    public void setData(DistributorListResponseData data) {
        this.data = data;
    }
}
