package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerDeliveryChallanDTO;

/** A dealer delivery challan: the advice for an invoice, or a stored challan. */
public class DealerDeliveryDetailsResponse extends BaseResponse {

    private DealerDeliveryChallanDTO data;

    public DealerDeliveryChallanDTO getData() {
        return data;
    }

    public void setData(DealerDeliveryChallanDTO data) {
        this.data = data;
    }
}
