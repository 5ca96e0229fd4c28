package com.dalveno.generic.dto;

import java.io.Serializable;

/** A level of the market tree; rank 1 is the top. */
public class MarketLevelDTO implements Serializable {

    private Long id;
    private String marketLevelName;
    private Integer rank;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMarketLevelName() {
        return marketLevelName;
    }

    public Integer getRank() {
        return rank;
    }
}
