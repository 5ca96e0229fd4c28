package com.dalveno.generic.dto.retailerReturnByOrder;

import java.io.Serializable;

/** One retailer return made on an order, as the list shows it: its order, retailer, day, value and approval status. */
public class RetailerReturnByOrderListDTO implements Serializable {

    private Long id;
    private Long orderId;
    private String customerName;
    private String distributorName;
    private String returnDate;
    private Double totalAmount;
    private String approvalStatus;

    public Long getId() { return id; }
    public Long getOrderId() { return orderId; }
    public String getCustomerName() { return customerName; }
    public String getDistributorName() { return distributorName; }
    public String getReturnDate() { return returnDate; }
    public Double getTotalAmount() { return totalAmount; }
    public String getApprovalStatus() { return approvalStatus; }
}
