package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerReturnDTO;

/** One customer return as stored, with what was replaced and refunded. */
public class CustomerReturnDetailsResponse extends BaseResponse {

    private CustomerReturnDTO data;

    public CustomerReturnDTO getData() {
        return data;
    }
}
