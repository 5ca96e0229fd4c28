package com.dalveno.generic.dto;

import java.io.Serializable;

/** The common base of the entities (distributor, customer, project, order) a screen lists by id. */
public class BaseEntityDTO implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
