/*
 * A retailer row with identity, contact, market, approval status and position, exposed through
 * getters only.
 */
package com.dalveno.generic.dto.microservice;

/** A retailer as the customer list service sends it. */
public class MyRetailerListDto {

    private Long id;
    private String name;
    private String code;
    private String mobile;
    private String address;
    private String marketName;
    /**
     * The approval status is free text, not an enum, so any checks against it are string
     * comparisons.
     */
    private String approvalStatus;
    /**
     * Latitude and longitude are boxed and may be null, so check both before using them as a
     * point.
     */
    private Double latitude;
    private Double longitude;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
