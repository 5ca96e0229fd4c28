/*
 * Target achievement report answer; its entries are read through getData().getContent().
 */
package com.dalveno.generic.response;

public class TargetAchievementReportResponse extends BaseResponse {

    private TargetAchievementReportResponseData data;

    public TargetAchievementReportResponseData getData() {
        return data;
    }
}
