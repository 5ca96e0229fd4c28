package com.dalveno.generic.dto;

import java.io.Serializable;

/** A project (site) as a requisition names it. */
public class ProjectDTO implements Serializable {

    private Long id;
    private String name;
    private String code;
    private String address;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
