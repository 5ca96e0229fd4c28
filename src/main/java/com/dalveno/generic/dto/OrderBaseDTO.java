/*
 * Shared base for orders and, through InvoiceBaseDTO, their invoices. It is a flat bean covering
 * who created, forwarded and approved an order and when, where the order was taken, its market and
 * distributor, its payment type, its amounts and discounts, and the campaign data used in pricing.
 * On the campaign side, applicable groups and suggestions are read from it, the chosen campaigns
 * are handed in through setSelectedCampaignList, and the offers and totals that follow sit in the
 * offer lists and amount fields. It holds no logic, every field is null until set, and each list
 * accessor passes the stored list itself.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** What the four kinds of order (primary, secondary, dealer, retailer-to-dealer) and their invoices share: who made it and when, where, its approval and completion, its invoice count and its amounts. */
public class OrderBaseDTO extends BaseEntityDTO {

    /**
     * Order kind as plain text; this class accepts any value, including null.
     */
    private String orderType;

    /**
     * Position where the order was taken; boxed, so it stays null until set, and no range is
     * checked.
     */
    private Double latitude;

    private Double longitude;

    /**
     * Campaigns already applied, kept apart from the applicable, suggested and selected lists
     * further down.
     */
    private List<CampaignDTO> appliedCampaignList;

    private Double totalAfterItemizedCampaign;

    /**
     * This value and totalAfterItemizedCampaign are stored as given; nothing here keeps them
     * consistent with totalAmount or with the line items.
     */
    private Double campaignDiscount;


    /**
     * Order date and creation time are separate strings in whatever format the sender used; this
     * class neither parses nor compares them.
     */
    private String orderDate;

    private String createdAt;

    private UserDTO createdBy;

    /**
     * Forwarder and forwarding time are set independently, so either one can be present without
     * the other.
     */
    private UserDTO forwardedBy;

    private String forwardedAt;

    private UserDTO approvedBy;

    private String lastTimestamp;

    /**
     * Boxed Boolean with three states: null, true and false are distinct, so test it with
     * Boolean.TRUE.equals, because unboxing a null throws NullPointerException.
     */
    private Boolean isApproved;

    private Boolean isComplete;

    /**
     * Boxed count; unboxing an unset value throws NullPointerException, so check for null before
     * doing arithmetic with it.
     */
    private Integer invoiceCount;

    private Double totalAmount;

    private Double volume;

    private MarketDTO market;

    private DistributorDTO distributor;

    private String remarks;

    private String status;

    /**
     * Payment type code, kept apart from paymentTypeDisplayName; the two are set independently,
     * and this class does not map one to the other.
     */
    private String paymentType;

    private String paymentTypeDisplayName;

    /**
     * additionalDiscount and totalAdditionalDiscount are independent fields; the total is not
     * worked out from the per-order value or from the lines.
     */
    private Double additionalDiscount;

    private Double totalAdditionalDiscount;

    private Double adjustment;

    /**
     * Stored, not computed: changing totalAmount or volume leaves this value as it was.
     */
    private Double averagePricePerVolume;

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public UserDTO getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(UserDTO createdBy) {
        this.createdBy = createdBy;
    }

    public UserDTO getForwardedBy() {
        return forwardedBy;
    }

    public void setForwardedBy(UserDTO forwardedBy) {
        this.forwardedBy = forwardedBy;
    }

    public String getForwardedAt() {
        return forwardedAt;
    }

    public void setForwardedAt(String forwardedAt) {
        this.forwardedAt = forwardedAt;
    }

    public UserDTO getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(UserDTO approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public Integer getInvoiceCount() {
        return invoiceCount;
    }

    public void setInvoiceCount(Integer invoiceCount) {
        this.invoiceCount = invoiceCount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentTypeDisplayName() {
        return paymentTypeDisplayName;
    }

    public void setPaymentTypeDisplayName(String paymentTypeDisplayName) {
        this.paymentTypeDisplayName = paymentTypeDisplayName;
    }

    public Double getAdditionalDiscount() {
        return additionalDiscount;
    }

    public void setAdditionalDiscount(Double additionalDiscount) {
        this.additionalDiscount = additionalDiscount;
    }

    public Double getTotalAdditionalDiscount() {
        return totalAdditionalDiscount;
    }

    public void setTotalAdditionalDiscount(Double totalAdditionalDiscount) {
        this.totalAdditionalDiscount = totalAdditionalDiscount;
    }

    public Double getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(Double adjustment) {
        this.adjustment = adjustment;
    }

    public Double getAveragePricePerVolume() {
        return averagePricePerVolume;
    }

    public void setAveragePricePerVolume(Double averagePricePerVolume) {
        this.averagePricePerVolume = averagePricePerVolume;
    }

    /** Worked out by the server for the chosen campaigns: offers on the whole order and on its items. */
    private List<OrderOfferDTO> orderOfferList;

    /**
     * Item-level offers, separate from orderOfferList; each setter replaces its whole list with
     * the one passed in, not a copy.
     */
    private List<OrderOfferDTO> itemOfferList;

    /** Campaigns the order qualifies for, in groups: a group of several asks for one choice. */
    private List<List<CampaignDTO>> applicableCampaignList;

    /**
     * A flat list of suggestions, unlike the grouped applicable list above it.
     */
    private List<CampaignDTO> campaignSuggestionList;

    /** The campaigns the user chose, one per applicable group (sent back for re-pricing). */
    private List<CampaignDTO> selectedCampaignList;

    /**
     * There is a getter but no setter for this, so code using the class can read it but not assign
     * it here.
     */
    private Double discountTotal;

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this object.
     */
    public List<OrderOfferDTO> getOrderOfferList() {
        return orderOfferList;
    }

    public List<OrderOfferDTO> getItemOfferList() {
        return itemOfferList;
    }

    /**
     * Each inner list is one group; for example, [[A], [B, C]] means A stands alone while the user
     * picks one of B or C.
     */
    public List<List<CampaignDTO>> getApplicableCampaignList() {
        return applicableCampaignList;
    }

    public List<CampaignDTO> getCampaignSuggestionList() {
        return campaignSuggestionList;
    }

    /**
     * Keeps the caller's list as given, with one entry per applicable group; for [[A], [B, C]] it
     * holds A plus either B or C.
     */
    public void setSelectedCampaignList(List<CampaignDTO> selectedCampaignList) {
        this.selectedCampaignList = selectedCampaignList;
    }

    public Double getDiscountTotal() {
        return discountTotal;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public List<CampaignDTO> getAppliedCampaignList() {
        return appliedCampaignList;
    }

    /**
     * Stores the reference passed in, so later edits the caller makes to that list change this
     * order's applied campaigns too.
     */
    public void setAppliedCampaignList(List<CampaignDTO> appliedCampaignList) {
        this.appliedCampaignList = appliedCampaignList;
    }

    public void setOrderOfferList(List<OrderOfferDTO> orderOfferList) {
        this.orderOfferList = orderOfferList;
    }

    public void setItemOfferList(List<OrderOfferDTO> itemOfferList) {
        this.itemOfferList = itemOfferList;
    }

    public void setApplicableCampaignList(List<List<CampaignDTO>> applicableCampaignList) {
        this.applicableCampaignList = applicableCampaignList;
    }

    public void setCampaignSuggestionList(List<CampaignDTO> campaignSuggestionList) {
        this.campaignSuggestionList = campaignSuggestionList;
    }

    public Double getTotalAfterItemizedCampaign() {
        return totalAfterItemizedCampaign;
    }

    public void setTotalAfterItemizedCampaign(Double totalAfterItemizedCampaign) {
        this.totalAfterItemizedCampaign = totalAfterItemizedCampaign;
    }

    public Double getCampaignDiscount() {
        return campaignDiscount;
    }

    public void setCampaignDiscount(Double campaignDiscount) {
        this.campaignDiscount = campaignDiscount;
    }
}
