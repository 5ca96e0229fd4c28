/*
 * Built in one step by its seven-argument constructor, which stores each argument as given, the
 * items list by reference. The outer class has no getters or setters, so its fields keep the
 * values they were built with. Each ItemDto is a mutable bean with a getter and setter per field.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A new retailer return: the retailer, its distributor, the day, the reason, the photo's upload id and the returned products. */
public class RetailerReturnAddRequest implements Serializable {

    private String requestId;
    private Long customerId;
    private Long distributorId;
    /**
     * The date is a String; the constructor does no parsing or format check.
     */
    private String returnDate;
    private Long reasonId;
    private Long imageId;
    private List<ItemDto> items;

    public RetailerReturnAddRequest(String requestId, Long customerId, Long distributorId, String returnDate, Long reasonId, Long imageId, List<ItemDto> items) {
        this.requestId = requestId;
        this.customerId = customerId;
        this.distributorId = distributorId;
        this.returnDate = returnDate;
        this.reasonId = reasonId;
        this.imageId = imageId;
        this.items = items;
    }

    /** One returned product: its quantity and value (quantity x retailer price). */
    public static class ItemDto implements Serializable {

        private Long productId;
        private String productName;
        /**
         * Quantity is a whole Integer here, unlike the Double quantities of the other DTOs. value
         * is stored, not computed, so whoever builds the item must set it: quantity 3 at price
         * 12.5 gives value 37.5.
         */
        private Integer quantity;
        private Double productPrice;
        private Double value;

        public Long getProductId() { return productId; }
        public void setProductId(Long productId) { this.productId = productId; }
        public String getProductName() { return productName; }
        public void setProductName(String productName) { this.productName = productName; }
        public Integer getQuantity() { return quantity; }
        public void setQuantity(Integer quantity) { this.quantity = quantity; }
        public Double getProductPrice() { return productPrice; }
        public void setProductPrice(Double productPrice) { this.productPrice = productPrice; }
        public Double getValue() { return value; }
        public void setValue(Double value) { this.value = value; }
    }
}
