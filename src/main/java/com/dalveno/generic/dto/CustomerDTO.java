/*
 * A mutable bean that adds the customer's own fields to LocatedPlaceDTO, each reached through a
 * plain getter and setter.
 */
package com.dalveno.generic.dto;

/** A customer (retailer). */
public class CustomerDTO extends LocatedPlaceDTO {

    private Long id;
    private String customerName;
    private String customerCode;
    private String mobile;
    private String address;
    private String marketName;
    /**
     * Kept as the string the server sends; nothing here checks it against known statuses.
     */
    private String approvalStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }
}
