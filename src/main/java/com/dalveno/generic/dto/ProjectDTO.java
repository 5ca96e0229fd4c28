/*
 * Holds a project's id, name, code and address, readable through getters only; no setter is
 * declared, so none of the four can be changed through this class.
 */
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
}
