/*
 * Holds the market targets, each with its achievement, under content, as the data of
 * MarketTargetListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.MarketTargetAchievementDTO;
import java.io.Serializable;
import java.util.List;

public class MarketTargetListResponseData implements Serializable {

    private List<MarketTargetAchievementDTO> content;

    public List<MarketTargetAchievementDTO> getContent() {
        return content;
    }
}
