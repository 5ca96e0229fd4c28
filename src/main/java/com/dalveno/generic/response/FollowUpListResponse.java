/*
 * Answer whose data holds follow-up dates as plain strings, under content.
 */
package com.dalveno.generic.response;

public class FollowUpListResponse extends BaseResponse {

    private FollowUpListResponseData data;

    public FollowUpListResponseData getData() {
        return data;
    }
}
