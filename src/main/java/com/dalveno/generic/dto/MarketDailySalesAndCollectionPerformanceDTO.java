/*
 * Carries one market's sales and collection amounts for a day, with no setters; the amounts are
 * boxed Doubles, so a missing figure reads as null, not zero.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One market's sales and collection on a day. */
public class MarketDailySalesAndCollectionPerformanceDTO implements Serializable {

    private Long marketId;
    private String marketName;
    private String date;
    private Double salesAmount;
    private Double collectionAmount;

    public String getMarketName() {
        return marketName;
    }

    public Double getSalesAmount() {
        return salesAmount;
    }

    public Double getCollectionAmount() {
        return collectionAmount;
    }
}
