package com.dalveno.generic.response;

import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;

/** A retailer-to-dealer delivery challan: the advice for an invoice, or a stored challan. */
public class RetailerToDealerDeliveryDetailsResponse extends BaseResponse {

    private RetailerToDealerDeliveryChallanDTO data;

    public RetailerToDealerDeliveryChallanDTO getData() {
        return data;
    }

    public void setData(RetailerToDealerDeliveryChallanDTO data) {
        this.data = data;
    }
}
