package com.dalveno.generic.dto;

import java.io.Serializable;

/** One key performance indicator of a member for a month: its target and what was achieved. */
public class KpiDTO implements Serializable {

    private String name;
    private Double target;
    private Double achieved;

    public String getName() {
        return name;
    }

    public Double getTarget() {
        return target;
    }

    public Double getAchieved() {
        return achieved;
    }
}
