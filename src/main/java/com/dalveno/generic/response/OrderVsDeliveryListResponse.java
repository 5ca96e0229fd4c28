/*
 * Answer whose data wraps order-versus-delivery records in OrderVsDeliveryListResponseData.
 */
package com.dalveno.generic.response;

public class OrderVsDeliveryListResponse extends BaseResponse {

    private OrderVsDeliveryListResponseData data;

    public OrderVsDeliveryListResponseData getData() {
        return data;
    }
}
