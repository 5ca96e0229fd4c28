package com.dalveno.generic.response;

/** The answer to a sample requisition list request. */
public class SampleRequisitionListResponse extends BaseResponse {

    private SampleRequisitionListResponseData data;

    public SampleRequisitionListResponseData getData() {
        return data;
    }
}
