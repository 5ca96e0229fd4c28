package com.dalveno.generic.dto;

import java.io.Serializable;

/** A target that the user sets for one of their markets for a day. */
public class DailySelfMarketTargetRequestDTO implements Serializable {

    private Long marketId;
    private Double targetAmount;

    public DailySelfMarketTargetRequestDTO(Long marketId, Double targetAmount) {
        this.marketId = marketId;
        this.targetAmount = targetAmount;
    }
}
