package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProductDeliveryAdviceDTO;

/** The serials of a product's units that can go out (or come back). */
public class ProductDeliveryAdviceResponse extends BaseResponse {

    private ProductDeliveryAdviceDTO data;

    public ProductDeliveryAdviceDTO getData() {
        return data;
    }
}
