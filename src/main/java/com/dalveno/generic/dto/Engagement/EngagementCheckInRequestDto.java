package com.dalveno.generic.dto.Engagement;

import com.dalveno.generic.dto.LocationDTO;

/**
 * A check-in to an engagement: with whom (a retailer, a distributor or a project), where, the
 * address found for that place and the id of the uploaded check-in photo.
 */
public class EngagementCheckInRequestDto extends LocationDTO {

    private Long retailerId;
    private Long distributorId;
    private Long projectId;
    private String checkInAddress;
    private String checkInImage;

    public Long getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(Long retailerId) {
        this.retailerId = retailerId;
    }

    public Long getDistributorId() {
        return distributorId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setCheckInAddress(String checkInAddress) {
        this.checkInAddress = checkInAddress;
    }

    public void setCheckInImage(String checkInImage) {
        this.checkInImage = checkInImage;
    }
}
