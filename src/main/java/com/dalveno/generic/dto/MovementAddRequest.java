/*
 * Request for a new movement whose five text fields are all set by the constructor; nothing in the
 * class changes them afterwards, and no date or time format is checked here.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A new movement request of the signed-in user. */
public class MovementAddRequest implements Serializable {

    private String dateOfMovement;
    private String fromTime;
    private String toTime;
    private String destination;
    private String reason;

    public MovementAddRequest(String dateOfMovement, String fromTime, String toTime, String destination, String reason) {
        this.dateOfMovement = dateOfMovement;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.destination = destination;
        this.reason = reason;
    }
}
