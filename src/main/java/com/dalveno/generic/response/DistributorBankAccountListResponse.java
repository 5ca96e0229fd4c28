package com.dalveno.generic.response;

/** The answer to a list request for a distributor's bank accounts. */
public class DistributorBankAccountListResponse extends BaseResponse {

    private DistributorBankAccountListResponseData data;

    public DistributorBankAccountListResponseData getData() {
        return data;
    }

    public void setData(DistributorBankAccountListResponseData data) {
        this.data = data;
    }
}
