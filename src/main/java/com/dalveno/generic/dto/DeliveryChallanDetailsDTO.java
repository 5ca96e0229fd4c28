package com.dalveno.generic.dto;

import java.io.Serializable;

/** One line of a delivery challan: a product and its quantity. */
public class DeliveryChallanDetailsDTO implements Serializable {

    private ProductDTO product;

    private Double quantity;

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
}
