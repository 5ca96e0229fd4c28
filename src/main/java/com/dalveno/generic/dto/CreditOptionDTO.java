package com.dalveno.generic.dto;

import java.io.Serializable;

/** A credit term a primary order can be placed on. */
public class CreditOptionDTO implements Serializable {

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
