package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A market (sales area) of the territory tree. */
public class MarketDTO implements Serializable {

    private Long id;
    private String marketName;
    private String marketCode;
    private MarketLevelDTO marketLevel;
    private List<MarketDTO> parentMarketList;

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

    /** The markets above this one, for the profile's market hierarchy. */
    public List<MarketDTO> getParentMarketList() {
        return parentMarketList;
    }
}
