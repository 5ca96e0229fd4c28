/*
 * Wraps a single MarketDTO reference with a getter and setter and adds no fields of its own.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A market that a dealer serves. */
public class DealerMarketDTO implements Serializable {

    private MarketDTO market;

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }
}
