/*
 * Holds one visit's summary as strings plus an id. Only id has a setter; the other fields can only
 * be read, through their getters.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A visit to a distributor, customer or project, as the visit list shows it; travels in Intents. */
public class VisitDTO implements Serializable {

    private Long id;
    /**
     * visitFor, entityName and visitedBy are plain strings, so each comes ready to show, with no
     * linked object behind it.
     */
    private String visitFor;
    private String entityName;
    private String visitDate;
    private String purpose;
    private String approveStatus;
    private String visitedBy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVisitFor() {
        return visitFor;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public String getVisitedBy() {
        return visitedBy;
    }
}
