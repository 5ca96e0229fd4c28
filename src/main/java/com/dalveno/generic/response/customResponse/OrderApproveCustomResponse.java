package com.dalveno.generic.response.customResponse;

import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.OrderApproveResponseData;

/** The server's answer to an approval together with what was asked: approve (true) or reject. */
public class OrderApproveCustomResponse {

    private final OrderApproveResponseData data;
    private final boolean approved;

    public OrderApproveCustomResponse(OrderApproveResponse response, boolean approved) {
        this.data = response.getData();
        this.approved = approved;
    }

    public OrderApproveResponseData getData() {
        return data;
    }

    public boolean isApproved() {
        return approved;
    }
}
