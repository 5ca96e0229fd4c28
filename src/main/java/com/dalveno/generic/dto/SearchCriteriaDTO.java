/*
 * Gathers filter and sort criteria for list requests. Every field is private and has a setter but
 * no getter, so this class's own methods can only write the values. Every field is a boxed or
 * reference type and starts as null. Passing null to a setter puts that field back to null. No
 * setter validates or normalizes its argument, and setting one field never changes another.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** The criteria a list request sends; the server applies those that are set. */
public class SearchCriteriaDTO implements Serializable {

    /**
     * A Boolean, so null, true and false are three distinct states.
     */
    private Boolean active;

    private Long distributorId;

    /**
     * Filter and type values are free strings; nothing here restricts them to a fixed set.
     */
    private String approveFilter;

    private String orderType;

    private Boolean isComplete;

    /**
     * Dates are plain strings; nothing here parses them or checks that fromDate comes before
     * toDate.
     */
    private String fromDate;

    private String toDate;

    /**
     * The setter keeps the caller's list object, so changes made to that list after the call show
     * in this criteria.
     */
    private List<Long> marketIdList;

    private Long marketLevelId;

    private Long parentMarketId;

    private String paymentType;

    private Boolean subordinatesOnly;

    private Long userId;

    /**
     * The sort field and direction are separate strings, and each can be set without the other.
     */
    private String sortBy;

    private String sortOrder;

    /**
     * Year and month are Integers with no range check, so any value, such as 0 or 13 for month, is
     * stored as given.
     */
    private Integer year;

    private Integer month;

    private Boolean only;

    private Long productLineId;

    private Long productBrandId;

    private Long dealerId;

    /**
     * Three independent flags; nothing here stops more than one of them from being true.
     */
    private Boolean forDistributor;

    private Boolean forCustomer;

    private Boolean forDealer;

    /**
     * A single date, kept apart from the fromDate and toDate range; both can be set at once.
     */
    private String date;

    private String visitFor;
    /**
     * A second range pair, apart from fromDate and toDate; setting one pair leaves the other null.
     */
    private String fromDateTime;
    private String toDateTime;
    private Long shiftId;

    private Long customerId;
    /**
     * Kept apart from userId, so both can be set together.
     */
    private Long notUserId;
    private Boolean claimFromTourPlan;

    private Long projectId;

    private String returnStatusFilter;

    private String invoiceStatusFilter;

    /**
     * Like the other ids, a Long that stays null until its setter is called.
     */
    private Long orderId;

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public void setApproveFilter(String approveFilter) {
        this.approveFilter = approveFilter;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setMarketIdList(List<Long> marketIdList) {
        this.marketIdList = marketIdList;
    }

    public void setMarketLevelId(Long marketLevelId) {
        this.marketLevelId = marketLevelId;
    }

    public void setParentMarketId(Long parentMarketId) {
        this.parentMarketId = parentMarketId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setSubordinatesOnly(Boolean subordinatesOnly) {
        this.subordinatesOnly = subordinatesOnly;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setOnly(Boolean only) {
        this.only = only;
    }

    public void setDealerId(Long dealerId) {
        this.dealerId = dealerId;
    }

    public void setProductBrandId(Long productBrandId) {
        this.productBrandId = productBrandId;
    }

    public void setProductLineId(Long productLineId) {
        this.productLineId = productLineId;
    }

    public void setForDistributor(Boolean forDistributor) {
        this.forDistributor = forDistributor;
    }

    public void setForCustomer(Boolean forCustomer) {
        this.forCustomer = forCustomer;
    }

    public void setForDealer(Boolean forDealer) {
        this.forDealer = forDealer;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVisitFor(String visitFor) {
        this.visitFor = visitFor;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setFromDateTime(String fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public void setToDateTime(String toDateTime) {
        this.toDateTime = toDateTime;
    }

    public void setReturnStatusFilter(String returnStatusFilter) {
        this.returnStatusFilter = returnStatusFilter;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public void setNotUserId(Long notUserId) {
        this.notUserId = notUserId;
    }

    public void setClaimFromTourPlan(Boolean claimFromTourPlan) {
        this.claimFromTourPlan = claimFromTourPlan;
    }

    public void setInvoiceStatusFilter(String invoiceStatusFilter) {
        this.invoiceStatusFilter = invoiceStatusFilter;
    }
}
