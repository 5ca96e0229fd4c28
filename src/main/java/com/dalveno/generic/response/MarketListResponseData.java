/*
 * Holds the markets of a list answer under content, as the data of MarketListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.MarketDTO;

import java.io.Serializable;
import java.util.List;

/** One page of markets. */
public class MarketListResponseData implements Serializable {

    private List<MarketDTO> content;

    public List<MarketDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setContent(List<MarketDTO> content) {
        this.content = content;
    }
}
