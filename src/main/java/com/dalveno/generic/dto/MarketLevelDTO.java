package com.dalveno.generic.dto;

import java.io.Serializable;

public class MarketLevelDTO implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
