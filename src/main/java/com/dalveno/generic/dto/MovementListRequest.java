/*
 * Collects the filters for a movement list through setters: two boxed flags for own and team
 * movements, an approval filter string, and a date range kept as text. Both flags may be set
 * together or left null, and nothing here checks that the from date comes before the to date.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** The movement list's criteria: whose movements (own or team), which approval state and which dates. */
public class MovementListRequest implements Serializable {

    private Boolean selfMovement;
    private Boolean teamMovement;
    private String approveFilter;
    private String fromDate;
    private String toDate;

    public void setSelfMovement(Boolean selfMovement) {
        this.selfMovement = selfMovement;
    }

    public void setTeamMovement(Boolean teamMovement) {
        this.teamMovement = teamMovement;
    }

    public String getApproveFilter() {
        return approveFilter;
    }

    public void setApproveFilter(String approveFilter) {
        this.approveFilter = approveFilter;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
