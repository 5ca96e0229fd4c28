package com.dalveno.generic.response;

/** The amount and number of a day's orders. */
public class OrderTotalOfDayResponse extends BaseResponse {

    private OrderTotalOfDayResponseData data;

    public OrderTotalOfDayResponseData getData() {
        return data;
    }
}
