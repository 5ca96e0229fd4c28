package com.dalveno.generic.dto;

import java.io.Serializable;

/** A kind of distributor (for example super distributor, wholesaler). */
public class DistributorTypeDTO implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
