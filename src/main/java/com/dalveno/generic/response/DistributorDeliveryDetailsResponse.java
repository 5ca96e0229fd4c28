/*
 * Answer that carries one stored distributor challan, wrapped in
 * DistributorDeliveryDetailsResponseData under data, on top of BaseResponse.
 */
package com.dalveno.generic.response;

/** One stored distributor delivery challan. */
public class DistributorDeliveryDetailsResponse extends BaseResponse {

    private DistributorDeliveryDetailsResponseData data;

    public DistributorDeliveryDetailsResponseData getData() {
        return data;
    }

    public void setData(DistributorDeliveryDetailsResponseData data) {
        this.data = data;
    }
}
