/*
 * Same shape as CustomerDeliveryAdviceResponseData, but serves as the data of
 * CustomerDeliveryDetailsResponse: one customer challan with a getter and setter.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import java.io.Serializable;

/** The stored customer challan. */
public class CustomerDeliveryDetailsResponseData implements Serializable {

    private CustomerDeliveryChallanDTO customerDeliveryChallan;

    public CustomerDeliveryChallanDTO getCustomerDeliveryChallan() {
        return customerDeliveryChallan;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setCustomerDeliveryChallan(CustomerDeliveryChallanDTO customerDeliveryChallan) {
        this.customerDeliveryChallan = customerDeliveryChallan;
    }
}
