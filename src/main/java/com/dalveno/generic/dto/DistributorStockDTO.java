package com.dalveno.generic.dto;

import java.io.Serializable;

public class DistributorStockDTO implements Serializable {

    private Long productId;

    private String productName;

    private Double quantity;

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Double getQuantity() {
        return quantity;
    }
}
