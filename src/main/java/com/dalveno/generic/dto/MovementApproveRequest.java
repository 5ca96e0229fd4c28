/*
 * Write-only request filled through setters: id picks the movement, approve carries the decision,
 * and date, times and destination restate its details. Because approve is a boxed Boolean, leaving
 * it unset gives null, which is neither approval nor rejection.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** Approves (approve true) or rejects (false) a movement request. */
public class MovementApproveRequest implements Serializable {

    private Long id;
    private String date;
    private String fromTime;
    private String toTime;
    private String destination;
    private Boolean approve;

    public void setId(Long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setApprove(Boolean approve) {
        this.approve = approve;
    }
}
