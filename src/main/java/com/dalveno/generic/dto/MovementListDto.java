package com.dalveno.generic.dto;

import java.io.Serializable;

/** One movement request: a day's trip away from the job location, with its approval state (null while pending). */
public class MovementListDto implements Serializable {

    private Long id;
    private String dateOfMovement;
    private String fromTime;
    private String toTime;
    private String destination;
    private String reason;
    private Boolean approved;
    private MovementUser user;

    public Long getId() {
        return id;
    }

    public String getDateOfMovement() {
        return dateOfMovement;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getReason() {
        return reason;
    }

    public Boolean isApproved() {
        return approved;
    }

    public MovementUser getUser() {
        return user;
    }

    /** The user who asked for the movement. */
    public static class MovementUser implements Serializable {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
