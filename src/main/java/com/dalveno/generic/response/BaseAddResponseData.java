/*
 * Holds only the new record's id, boxed so it may be null.
 */
package com.dalveno.generic.response;

import java.io.Serializable;

public class BaseAddResponseData implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }
}
