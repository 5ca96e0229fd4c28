package com.dalveno.generic.dto;

import java.io.Serializable;

/** A work shift of the day that attendance is given for. */
public class DailyShiftDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
