package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.FridgeDto;

/** The answer of a serial check: the fridge with that serial, or no data when none is known. */
public class FridgeResponse extends BaseResponse {

    private FridgeDto data;

    public FridgeDto getData() {
        return data;
    }
}
