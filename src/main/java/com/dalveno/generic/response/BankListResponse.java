package com.dalveno.generic.response;

/** The answer to a list request for banks. */
public class BankListResponse extends BaseResponse {

    private BankListResponseData data;

    public BankListResponseData getData() {
        return data;
    }

    public void setData(BankListResponseData data) {
        this.data = data;
    }
}
