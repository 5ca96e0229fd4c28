package com.dalveno.generic.response;

/** The answer of the expense claim search: data.content holds the claims. */
public class ExpenseClaimListResponse extends BaseResponse {

    private ExpenseClaimListResponseData data;

    public ExpenseClaimListResponseData getData() {
        return data;
    }
}
