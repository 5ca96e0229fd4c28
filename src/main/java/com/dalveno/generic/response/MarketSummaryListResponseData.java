/*
 * Holds the market daily sales and collection performance records under content; getContent
 * returns the stored list or null.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.MarketDailySalesAndCollectionPerformanceDTO;

import java.util.List;

public class MarketSummaryListResponseData {

    private List<MarketDailySalesAndCollectionPerformanceDTO> content;

    public List<MarketDailySalesAndCollectionPerformanceDTO> getContent() {
        return content;
    }
}
