/*
 * An id and name pair with getters only, so values come from deserialization or reflection.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A kind of customer. */
public class CustomerTypeDTO implements Serializable {

    private Long id;
    private String customerTypeName;

    public Long getId() {
        return id;
    }

    public String getCustomerTypeName() {
        return customerTypeName;
    }
}
