package com.dalveno.generic.response;

/** The answer to a distributor delivery advice: what the invoices have left to deliver. */
public class DistributorDeliveryAdviceResponse extends BaseResponse {

    private DistributorDeliveryAdviceResponseData data;

    public DistributorDeliveryAdviceResponseData getData() {
        return data;
    }

    public void setData(DistributorDeliveryAdviceResponseData data) {
        this.data = data;
    }
}
