package com.dalveno.generic.dto.microservice;

/** A TA claim for one day (yyyy-MM-dd): the transport amount claimed. */
public class TaDaClaimRequestDto {

    private String date;
    private Double ta;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTa(Double ta) {
        this.ta = ta;
    }
}
