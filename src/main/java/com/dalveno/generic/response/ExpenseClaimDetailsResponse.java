package com.dalveno.generic.response;

/** One expense claim by id, under data.expenseClaim. */
public class ExpenseClaimDetailsResponse extends BaseResponse {

    private ExpenseClaimDetailsResponseData data;

    public ExpenseClaimDetailsResponseData getData() {
        return data;
    }
}
