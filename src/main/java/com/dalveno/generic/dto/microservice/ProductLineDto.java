/*
 * A product line reduced to its id and name, exposed read-only through getters.
 */
package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

public class ProductLineDto implements Serializable {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
