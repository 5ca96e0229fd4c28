package com.dalveno.generic.response;

/** One dealer order with its lines. */
public class DealerOrderDetailsResponse extends BaseResponse {

    private DealerOrderDetailsResponseData data;

    public DealerOrderDetailsResponseData getData() {
        return data;
    }
}
