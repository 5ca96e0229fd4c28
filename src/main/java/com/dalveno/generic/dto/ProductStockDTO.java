/*
 * Reports a product's stock with getters for all five fields but setters only for product and
 * quantity, so productId, productName and value cannot be set through this class.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A product's stock: the product, its quantity and, in a distributor's stock, its value. */
public class ProductStockDTO implements Serializable {

    /**
     * The id and name are kept apart from product, and nothing keeps them in step with it.
     */
    private Long productId;

    private String productName;

    private ProductDTO product;

    private Double quantity;

    private Double value;

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getValue() {
        return value;
    }
}
