package com.dalveno.generic.response;

/** The answer to a list request for the organisation's bank accounts. */
public class OrganizationBankAccountListResponse extends BaseResponse {

    private OrganizationBankAccountListResponseData data;

    public OrganizationBankAccountListResponseData getData() {
        return data;
    }

    public void setData(OrganizationBankAccountListResponseData data) {
        this.data = data;
    }
}
