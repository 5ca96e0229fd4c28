package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A TA claim request: its date, the TA requested and the TA approved, and the decision (null while pending). */
public class TaClaimRequestListDto implements Serializable {

    private Long id;
    private String date;
    private Double requestedTa;
    private Double approvedTa;
    private Boolean approved;

    public Long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Double getRequestedTa() {
        return requestedTa;
    }

    public Double getApprovedTa() {
        return approvedTa;
    }

    public Boolean isApproved() {
        return approved;
    }
}
