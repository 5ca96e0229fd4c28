/*
 * Extends the base entity with a claim's date, owner, market, billing organisation and lines, plus
 * status, total, sync code and rights. Only the date, market, billing organisation, lines and
 * approval flag can be set; the user, status, total, sync code and edit and approve flags have
 * getters only, so their values come from deserialization.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** One expense claim: its date, owner, market, billing organisation and detail lines, with the status, total and rights the server works out. */
public class ExpenseClaimDTO extends BaseEntityDTO {

    private String expenseDate;
    private UserDTO user;
    private MarketDTO market;
    private BillingOrganizationDTO billingOrg;
    private List<ExpenseClaimDetailDTO> detailList;
    private String status;
    /**
     * A boxed Double, so it may be null.
     */
    private Double totalAmount;
    private String syncCode;
    private Boolean canEdit;
    private Boolean canApprove;
    /**
     * Has only a setter, so a caller can mark a claim approved but cannot read the flag back from
     * this object.
     */
    private Boolean isApproved;

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }

    public UserDTO getUser() {
        return user;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }

    public BillingOrganizationDTO getBillingOrg() {
        return billingOrg;
    }

    public void setBillingOrg(BillingOrganizationDTO billingOrg) {
        this.billingOrg = billingOrg;
    }

    public List<ExpenseClaimDetailDTO> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<ExpenseClaimDetailDTO> detailList) {
        this.detailList = detailList;
    }

    public String getStatus() {
        return status;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getSyncCode() {
        return syncCode;
    }

    public Boolean getCanEdit() {
        return canEdit;
    }

    public Boolean getCanApprove() {
        return canApprove;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }
}
