package com.dalveno.generic.dto;

import java.io.Serializable;

/** A tour-allowance claim: the day claimed, the allowance the server set for it and its approval status. */
public class TourAllowanceClaimDTO implements Serializable {

    private Long id;
    private String claimDate;
    private Double amount;
    private String status;

    public Long getId() {
        return id;
    }

    public String getClaimDate() {
        return claimDate;
    }

    public void setClaimDate(String claimDate) {
        this.claimDate = claimDate;
    }

    public Double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
