package com.dalveno.generic.dto;

import java.io.Serializable;

/** One line of a delivery challan: a product and its quantity. */
public class DeliveryChallanDetailsDTO implements Serializable {

    private ProductDTO product;

    private Double quantity;

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
