package com.dalveno.generic.response;

/** One primary order with its lines. */
public class PrimaryOrderDetailsResponse extends BaseResponse {

    private PrimaryOrderDetailsResponseData data;

    public PrimaryOrderDetailsResponseData getData() {
        return data;
    }
}
