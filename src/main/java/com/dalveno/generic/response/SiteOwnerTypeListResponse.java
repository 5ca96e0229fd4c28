package com.dalveno.generic.response;

/** The site owner types the server holds. */
public class SiteOwnerTypeListResponse extends BaseResponse {

    private SiteOwnerTypeListResponseData data;

    public SiteOwnerTypeListResponseData getData() {
        return data;
    }
}
