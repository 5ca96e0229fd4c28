package com.dalveno.generic.dto;

import java.io.Serializable;

/** A customer (retailer). */
public class CustomerDTO implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }
}
