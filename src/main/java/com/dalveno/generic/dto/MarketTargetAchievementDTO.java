/*
 * Read-only record that pairs a market's target amount with the achieved amount for one year and
 * month. It does no computation, so a caller working out achievement against target must guard
 * against a null or zero target.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A market's sales target for a month and what its orders achieved. */
public class MarketTargetAchievementDTO implements Serializable {

    private Long marketId;

    private String marketName;

    private Integer year;

    private Integer month;

    private Double targetAmount;

    private Double achievementAmount;

    public Long getMarketId() {
        return marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Double getTargetAmount() {
        return targetAmount;
    }

    public Double getAchievementAmount() {
        return achievementAmount;
    }
}
