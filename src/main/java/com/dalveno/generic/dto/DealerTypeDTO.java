/*
 * Serializable holder of a dealer type's id and name, exposed through getters only, with no
 * setters declared.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A kind of dealer shop. */
public class DealerTypeDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
