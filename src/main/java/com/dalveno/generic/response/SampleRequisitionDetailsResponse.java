package com.dalveno.generic.response;

import com.dalveno.generic.dto.SampleRequisitionDTO;

/** The answer to a sample requisition details request: the requisition with its lines. */
public class SampleRequisitionDetailsResponse extends BaseResponse {

    private SampleRequisitionDTO data;

    public SampleRequisitionDTO getData() {
        return data;
    }
}
