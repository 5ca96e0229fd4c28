package com.dalveno.generic.dto.retailerReturnByOrder;

import java.io.Serializable;
import java.util.List;

/** One retailer return made on an order: its order, retailer, day, approval status (display name), value and product rows. */
public class RetailerReturnByOrderDetailsDTO implements Serializable {

    private Long id;
    private Long orderId;
    private String customerName;
    private String distributorName;
    private String returnDate;
    private String reason;
    private Double totalAmount;
    private String approvalStatus;
    private List<ItemDTO> items;

    public Long getId() { return id; }
    public Long getOrderId() { return orderId; }
    public String getCustomerName() { return customerName; }
    public String getDistributorName() { return distributorName; }
    public String getReturnDate() { return returnDate; }
    public String getReason() { return reason; }
    public Double getTotalAmount() { return totalAmount; }
    public String getApprovalStatus() { return approvalStatus; }
    public List<ItemDTO> getItems() { return items; }

    /** A returned product: its name and code, the quantity, the value and the product's picture. */
    public static class ItemDTO implements Serializable {

        private String productName;
        private String productCode;
        private Double quantity;
        private Double amount;
        private String productImageUrl;

        public String getProductName() { return productName; }
        public String getProductCode() { return productCode; }
        public Double getQuantity() { return quantity; }
        public Double getAmount() { return amount; }
        public String getProductImageUrl() { return productImageUrl; }
    }
}
