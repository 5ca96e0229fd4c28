package com.dalveno.generic.dto;

import java.io.Serializable;

/** A location a member's device reported, with the time and, when one happened there, the event (an order). */
public class TrackingPointDTO implements Serializable {

    private Long userId;
    private String userName;
    private Double latitude;
    private Double longitude;
    private String time;
    private String event;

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

    public String getEvent() {
        return event;
    }
}
