/*
 * Holds the count as a boxed Integer, so an unset count reads null, not zero.
 */
package com.dalveno.generic.response;

import java.io.Serializable;

public class OrderedRetailerCountResponseData implements Serializable {

    private Integer count;

    public Integer getCount() {
        return count;
    }
}
