package com.dalveno.generic.response;

/** The answer to a status change (approve, receive, cancel): whether it was carried out. */
public class BaseApproveResponse extends BaseResponse {

    private BaseApproveResponseData data;

    public BaseApproveResponseData getData() {
        return data;
    }

    public void setData(BaseApproveResponseData data) {
        this.data = data;
    }
}
