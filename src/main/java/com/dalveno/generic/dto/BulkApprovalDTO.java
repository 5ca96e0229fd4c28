package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** Approves (isApproved true) or rejects every record whose id is listed, in one request. */
public class BulkApprovalDTO implements Serializable {

    private List<Long> idList;
    private Boolean isApproved;

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }
}
