/*
 * Answer whose data wraps the expense purposes in ExpensePurposeListResponseData, on top of
 * BaseResponse.
 */
package com.dalveno.generic.response;

/** The expense purposes: data.content. */
public class ExpensePurposeListResponse extends BaseResponse {

    private ExpensePurposeListResponseData data;

    public ExpensePurposeListResponseData getData() {
        return data;
    }
}
