package com.dalveno.generic.response;

/** The answer to a customer delivery advice: what the invoices have left to deliver. */
public class CustomerDeliveryAdviceResponse extends BaseResponse {

    private CustomerDeliveryAdviceResponseData data;

    public CustomerDeliveryAdviceResponseData getData() {
        return data;
    }

    public void setData(CustomerDeliveryAdviceResponseData data) {
        this.data = data;
    }
}
