package com.dalveno.generic.response;

import com.dalveno.generic.dto.ReturnedProductDTO;

/** One returned unit as stored, with its refund. */
public class ReturnedProductDetailsResponse extends BaseResponse {

    private ReturnedProductDTO data;

    public ReturnedProductDTO getData() {
        return data;
    }
}
