package com.dalveno.generic.response.akijFlour;

import com.dalveno.generic.dto.microservice.SecondaryOrderListDto;

import java.io.Serializable;
import java.util.List;

/** The secondary orders of a list request, under "list". */
public class SecondaryOrderListResponseData implements Serializable {

    private List<SecondaryOrderListDto> list;

    public List<SecondaryOrderListDto> getList() {
        return list;
    }
}
