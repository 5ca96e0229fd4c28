/*
 * Same shape as DistributorDeliveryAdviceResponseData, but serves as the data of
 * DistributorDeliveryDetailsResponse: one distributor challan with a getter and setter.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import java.io.Serializable;

/** The stored distributor challan. */
public class DistributorDeliveryDetailsResponseData implements Serializable {

    private DistributorDeliveryChallanDTO distributorDeliveryChallan;

    public DistributorDeliveryChallanDTO getDistributorDeliveryChallan() {
        return distributorDeliveryChallan;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setDistributorDeliveryChallan(DistributorDeliveryChallanDTO distributorDeliveryChallan) {
        this.distributorDeliveryChallan = distributorDeliveryChallan;
    }
}
