package com.dalveno.generic.dto;

import java.io.Serializable;

/** A market (sales area) of the territory tree. */
public class MarketDTO implements Serializable {

    private Long id;
    private String marketName;
    private String marketCode;
    private MarketLevelDTO marketLevel;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }
}
