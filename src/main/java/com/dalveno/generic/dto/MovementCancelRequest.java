package com.dalveno.generic.dto;

import java.io.Serializable;

/** Cancels the user's own pending movement request. */
public class MovementCancelRequest implements Serializable {

    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
