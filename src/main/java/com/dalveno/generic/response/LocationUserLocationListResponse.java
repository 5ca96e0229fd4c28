package com.dalveno.generic.response;

/** The answer of a user's location list: data.content holds the tracked positions. */
public class LocationUserLocationListResponse extends BaseResponse {

    private LocationUserLocationListResponseData data;

    public LocationUserLocationListResponseData getData() {
        return data;
    }
}
