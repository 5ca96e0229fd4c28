package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A secondary order as the order list shows it: retailer, day, status, amount and volume. */
public class SecondaryOrderListDto implements Serializable {

    private Long id;
    private String customerName;
    private String orderDate;
    private String approveStatus;
    private double totalAmount;
    private double volume;

    public Long getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getVolume() {
        return volume;
    }
}
