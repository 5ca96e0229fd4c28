/*
 * Holds a tour type's id and name, read through getters; there are no setters.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

public class TourTypeDTO implements Serializable {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
