/*
 * Answer whose data wraps the expense types in ExpenseTypeListResponseData, on top of
 * BaseResponse.
 */
package com.dalveno.generic.response;

/** The expense types: data.content. */
public class ExpenseTypeListResponse extends BaseResponse {

    private ExpenseTypeListResponseData data;

    public ExpenseTypeListResponseData getData() {
        return data;
    }
}
