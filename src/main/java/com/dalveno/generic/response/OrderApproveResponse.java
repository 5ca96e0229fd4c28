package com.dalveno.generic.response;

/** The answer to an order's approval or rejection. */
public class OrderApproveResponse extends BaseResponse {

    private OrderApproveResponseData data;

    public OrderApproveResponseData getData() {
        return data;
    }
}
