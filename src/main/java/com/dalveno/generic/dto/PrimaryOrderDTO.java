/*
 * Adds to the common order fields a distributor order's permissions, delivery date, transport cost
 * and mode, credit option and product lines, each with a plain getter and setter. The setters
 * store what they get as is. setPrimaryOrderDetailList keeps the caller's list object, so later
 * changes to that list show in this order.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** An order a distributor places with the company, with its lines. */
public class PrimaryOrderDTO extends OrderBaseDTO {

    /**
     * Boxed flags: null is a third state besides true and false, and unboxing it into a boolean
     * throws NullPointerException.
     */
    private Boolean canApprove;

    private Boolean canEdit;

    /**
     * Held as a String, so nothing here parses it or checks its format.
     */
    private String deliveryDate;

    /**
     * A Double, so a null cost passes through unchanged.
     */
    private Double transportCost;

    private CreditOptionDTO creditOption;

    private TransportModeDTO transportMode;

    private List<PrimaryOrderDetailDTO> primaryOrderDetailList;

    public Boolean getCanApprove() {
        return canApprove;
    }

    public void setCanApprove(Boolean canApprove) {
        this.canApprove = canApprove;
    }

    public Boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Double getTransportCost() {
        return transportCost;
    }

    public void setTransportCost(Double transportCost) {
        this.transportCost = transportCost;
    }

    public List<PrimaryOrderDetailDTO> getPrimaryOrderDetailList() {
        return primaryOrderDetailList;
    }

    public void setPrimaryOrderDetailList(List<PrimaryOrderDetailDTO> primaryOrderDetailList) {
        this.primaryOrderDetailList = primaryOrderDetailList;
    }

    public CreditOptionDTO getCreditOption() {
        return creditOption;
    }

    public void setCreditOption(CreditOptionDTO creditOption) {
        this.creditOption = creditOption;
    }

    public TransportModeDTO getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(TransportModeDTO transportMode) {
        this.transportMode = transportMode;
    }
}
