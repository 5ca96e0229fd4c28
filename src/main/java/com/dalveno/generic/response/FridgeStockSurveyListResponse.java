package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;

import java.util.List;

/** The answer of the fridge stock survey list: data.content holds the surveys. */
public class FridgeStockSurveyListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<FridgeStockSurveyListDto> content;

        public List<FridgeStockSurveyListDto> getContent() {
            return content;
        }
    }
}
