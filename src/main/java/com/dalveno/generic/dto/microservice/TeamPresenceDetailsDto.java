package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** One team member's presence on a day: on leave, or in (and out) at what time, or neither. */
public class TeamPresenceDetailsDto implements Serializable {

    private Long userId;
    private String name;
    private String code;
    private String designation;
    private Boolean onLeave;
    private String leaveReason;
    private String inTime;
    private String outTime;

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDesignation() {
        return designation;
    }

    public Boolean isOnLeave() {
        return onLeave;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    /** "HH:mm:ss" of the day's first IN, or null. */
    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }
}
