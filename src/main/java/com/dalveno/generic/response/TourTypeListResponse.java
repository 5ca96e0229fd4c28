package com.dalveno.generic.response;

/** The tour types that match the criteria. */
public class TourTypeListResponse extends BaseResponse {

    private TourTypeListResponseData data;

    public TourTypeListResponseData getData() {
        return data;
    }
}
