package com.dalveno.generic.dto;

import java.io.Serializable;

/** A location a member's device reported, with the time. */
public class TrackingPointDTO implements Serializable {

    private Long userId;
    private String userName;
    private Double latitude;
    private Double longitude;
    private String time;

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }
}
