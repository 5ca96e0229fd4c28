package com.dalveno.generic.response;

/** One retailer-to-dealer order with its lines. */
public class RetailerToDealerOrderDetailsResponse extends BaseResponse {

    private RetailerToDealerOrderDetailsResponseData data;

    public RetailerToDealerOrderDetailsResponseData getData() {
        return data;
    }
}
