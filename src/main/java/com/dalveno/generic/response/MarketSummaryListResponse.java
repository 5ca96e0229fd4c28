/*
 * Answer whose data wraps daily market sales and collection records in
 * MarketSummaryListResponseData.
 */
package com.dalveno.generic.response;

public class MarketSummaryListResponse extends BaseResponse {

    private MarketSummaryListResponseData data;

    public MarketSummaryListResponseData getData() {
        return data;
    }
}
