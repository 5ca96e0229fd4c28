package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyDetailsDto;

/** The answer of one fridge stock survey. */
public class FridgeStockSurveyDetailsResponse extends BaseResponse {

    private FridgeStockSurveyDetailsDto data;

    public FridgeStockSurveyDetailsDto getData() {
        return data;
    }
}
