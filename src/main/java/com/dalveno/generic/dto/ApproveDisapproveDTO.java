package com.dalveno.generic.dto;

import java.io.Serializable;

/** The approval (true) or rejection (false) of one record, by id. */
public class ApproveDisapproveDTO implements Serializable {

    private Long id;

    private Boolean isApproved;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }
}
