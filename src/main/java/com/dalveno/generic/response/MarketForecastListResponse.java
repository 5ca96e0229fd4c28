/*
 * Answer whose data is a nested Data object holding market forecast items under content.
 */
package com.dalveno.generic.response;

import java.util.List;

import p1.MarketForecastItem;

public class MarketForecastListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without an outer response instance.
     */
    public static class Data {
        private List<MarketForecastItem> content;

        public List<MarketForecastItem> getContent() {
            return content;
        }
    }
}
