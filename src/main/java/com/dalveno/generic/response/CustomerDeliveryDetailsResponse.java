/*
 * Answer that carries one stored customer challan, wrapped in CustomerDeliveryDetailsResponseData
 * under data, on top of BaseResponse.
 */
package com.dalveno.generic.response;

/** One stored customer delivery challan. */
public class CustomerDeliveryDetailsResponse extends BaseResponse {

    private CustomerDeliveryDetailsResponseData data;

    public CustomerDeliveryDetailsResponseData getData() {
        return data;
    }

    public void setData(CustomerDeliveryDetailsResponseData data) {
        this.data = data;
    }
}
