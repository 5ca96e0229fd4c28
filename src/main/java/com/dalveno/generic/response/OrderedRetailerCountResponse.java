package com.dalveno.generic.response;

/** How many retailers ordered on a day. */
public class OrderedRetailerCountResponse extends BaseResponse {

    private OrderedRetailerCountResponseData data;

    public OrderedRetailerCountResponseData getData() {
        return data;
    }
}
