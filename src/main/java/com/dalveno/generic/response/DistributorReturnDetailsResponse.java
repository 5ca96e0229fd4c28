package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorReturnDTO;

/** One distributor return as stored, with what was replaced and refunded. */
public class DistributorReturnDetailsResponse extends BaseResponse {

    private DistributorReturnDTO data;

    public DistributorReturnDTO getData() {
        return data;
    }
}
