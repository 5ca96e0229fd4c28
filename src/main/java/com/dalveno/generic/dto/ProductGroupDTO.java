/*
 * Holds a product group's id and name; only the name has a getter.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

public class ProductGroupDTO implements Serializable {

    private Long id;
    private String name;

    public String getName() {
        return name;
    }
}
