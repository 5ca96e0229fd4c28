package p1;

import java.io.Serializable;

/** A market's month target, what its orders achieved so far, and the month-end forecast at that pace. */
public class MarketForecastItem implements Serializable {

    private Long marketId;
    private String marketName;
    private Double targetAmount;
    private Double achievedAmount;
    private Double forecastAmount;

    public String getMarketName() {
        return marketName;
    }

    public Double getTargetAmount() {
        return targetAmount;
    }

    public Double getAchievedAmount() {
        return achievedAmount;
    }

    public Double getForecastAmount() {
        return forecastAmount;
    }
}
