package com.dalveno.generic.response;

/** The answer of the visit list: data.content holds the visits. */
public class VisitListResponse extends BaseResponse {

    private VisitListResponseData data;

    public VisitListResponseData getData() {
        return data;
    }
}
