/*
 * Wraps one distributor challan as the data of DistributorDeliveryAdviceResponse, readable and
 * replaceable through its getter and setter.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import java.io.Serializable;

/** The advised distributor challan. */
public class DistributorDeliveryAdviceResponseData implements Serializable {

    private DistributorDeliveryChallanDTO distributorDeliveryChallan;

    public DistributorDeliveryChallanDTO getDistributorDeliveryChallan() {
        return distributorDeliveryChallan;
    }

    /**
     * Stores the reference as given; a null makes the getter return null.
     */
    public void setDistributorDeliveryChallan(DistributorDeliveryChallanDTO distributorDeliveryChallan) {
        this.distributorDeliveryChallan = distributorDeliveryChallan;
    }
}
