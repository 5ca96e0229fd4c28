/*
 * A boxed success flag that may be null besides true or false.
 */
package com.dalveno.generic.response;

import java.io.Serializable;

public class BaseSuccessResponseData implements Serializable {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
