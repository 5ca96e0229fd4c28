/*
 * Forms the shared base of the customer, dealer and distributor challans and the challan list
 * item. It holds the distributor, the product lines, the delivery status, the approval flag and
 * the creator and time; subclasses add the receiving party and its invoices.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A delivery challan: goods sent out against invoices, line by line or unit by unit, with its status (n1.DeliveryStatus). */
public class DeliveryChallanDTO implements Serializable {

    private Long id;

    private DistributorDTO distributor;

    /**
     * Typed to the base line class, so the customer and distributor line subclasses can sit in the
     * same list.
     */
    private List<DeliveryChallanDetailsDTO> detailList;

    /**
     * A String rather than an enum, so the type system does not limit it to status names.
     */
    private String deliveryStatus;

    /**
     * A boxed Boolean, so null is possible and differs from false.
     */
    private Boolean isApproved;

    private UserDTO createdBy;

    private String createdAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public List<DeliveryChallanDetailsDTO> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DeliveryChallanDetailsDTO> detailList) {
        this.detailList = detailList;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public UserDTO getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(UserDTO createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
