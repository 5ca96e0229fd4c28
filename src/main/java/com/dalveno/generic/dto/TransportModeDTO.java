package com.dalveno.generic.dto;

import java.io.Serializable;

/** How a primary order is carried to the distributor. */
public class TransportModeDTO implements Serializable {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
