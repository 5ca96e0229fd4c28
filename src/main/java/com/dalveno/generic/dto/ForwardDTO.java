package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * The approval state of a record that goes through a forward step: forwarded (null until a
 * supervisor forwards or rejects it) and isApproved (null until it is approved or rejected).
 */
public class ForwardDTO implements Serializable {

    private Boolean forwarded;
    private Boolean isApproved;

    public Boolean getForwarded() {
        return forwarded;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }
}
