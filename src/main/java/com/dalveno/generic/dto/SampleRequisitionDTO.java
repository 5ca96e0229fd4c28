/*
 * Holds one sample requisition as mutable data: the party it is for, shipping details, the people
 * involved, timestamps, the approval outcome and the product lines. Id, the party fields, the
 * address, the expected date, the lines, approved and approvalNote all have setters. User,
 * createdBy, approvedBy, createdAt and lastTimestamp have getters only, so outside this class they
 * can only be read.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A sample requisition for a distributor, a retailer (with its distributor) or a project, with its
 * product lines; approved is null while pending.
 */
public class SampleRequisitionDTO implements Serializable {

    private Long id;
    private DistributorDTO distributor;
    /**
     * The retailer is typed as CustomerDTO. Distributor, retailer and project are three
     * independent fields, and nothing here checks how many of them are set.
     */
    private CustomerDTO retailer;
    private ProjectDTO project;
    private String shippingAddress;
    /**
     * A date kept as text; nothing here parses it or checks it against createdAt.
     */
    private String expectedDate;
    private UserDTO user;
    private UserDTO createdBy;
    private UserDTO approvedBy;
    /**
     * Both timestamps are plain strings in whatever form they arrive.
     */
    private String createdAt;
    private String lastTimestamp;
    private String approvalNote;
    /**
     * Unboxing null throws NullPointerException, so compare with Boolean.TRUE.equals or check for
     * null first.
     */
    private Boolean approved;
    /**
     * The setter keeps the caller's list object, so later changes to that list show through the
     * getter.
     */
    private List<SampleRequisiteProductDTO> requisiteProductList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public CustomerDTO getRetailer() {
        return retailer;
    }

    public ProjectDTO getProject() {
        return project;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public UserDTO getUser() {
        return user;
    }

    public UserDTO getCreatedBy() {
        return createdBy;
    }

    public UserDTO getApprovedBy() {
        return approvedBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public String getApprovalNote() {
        return approvalNote;
    }

    public void setApprovalNote(String approvalNote) {
        this.approvalNote = approvalNote;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public List<SampleRequisiteProductDTO> getRequisiteProductList() {
        return requisiteProductList;
    }

    public void setRequisiteProductList(List<SampleRequisiteProductDTO> requisiteProductList) {
        this.requisiteProductList = requisiteProductList;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public void setRetailer(CustomerDTO retailer) {
        this.retailer = retailer;
    }

    public void setProject(ProjectDTO project) {
        this.project = project;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }
}
