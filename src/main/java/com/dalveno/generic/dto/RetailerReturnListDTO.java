package com.dalveno.generic.dto;

import java.io.Serializable;

/** One retailer return in the list: who returned, when, its value and whether it is approved (null: pending). */
public class RetailerReturnListDTO implements Serializable {

    private Long id;
    private String customerName;
    private String distributorName;
    private String returnDate;
    private Double totalValue;
    private Boolean isApproved;

    public Long getId() { return id; }
    public String getCustomerName() { return customerName; }
    public String getDistributorName() { return distributorName; }
    public String getReturnDate() { return returnDate; }
    public Double getTotalValue() { return totalValue; }
    public Boolean getApproved() { return isApproved; }
}
