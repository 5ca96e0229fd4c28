/*
 * Answer that carries one dealer directly as its data, with no wrapper object.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerDTO;

/** One dealer. */
public class DealerDetailsResponse extends BaseResponse {

    private DealerDTO data;

    public DealerDTO getData() {
        return data;
    }
}
