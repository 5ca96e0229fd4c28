package com.dalveno.generic.response;

/** The answer to a list request for campaigns. */
public class CampaignListResponse extends BaseResponse {

    private CampaignListResponseData data;

    public CampaignListResponseData getData() {
        return data;
    }

    public void setData(CampaignListResponseData data) {
        this.data = data;
    }
}
