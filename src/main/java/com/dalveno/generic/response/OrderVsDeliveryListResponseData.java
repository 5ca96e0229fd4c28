/*
 * Holds the order-versus-delivery records under content; getContent returns the stored list or
 * null.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.OrderVsDeliveryDTO;

import java.util.List;

public class OrderVsDeliveryListResponseData {

    private List<OrderVsDeliveryDTO> content;

    public List<OrderVsDeliveryDTO> getContent() {
        return content;
    }
}
