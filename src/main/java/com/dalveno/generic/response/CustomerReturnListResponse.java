/*
 * Answer whose data wraps the list of customer returns in CustomerReturnListResponseData.
 */
package com.dalveno.generic.response;

/** Customers' product returns. */
public class CustomerReturnListResponse extends BaseResponse {

    private CustomerReturnListResponseData data;

    public CustomerReturnListResponseData getData() {
        return data;
    }
}
