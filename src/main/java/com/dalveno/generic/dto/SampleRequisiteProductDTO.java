/*
 * Holds one requested product with two separate quantities, the one asked for and the one
 * approved, each with a getter and a setter.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One product line of a sample requisition: the quantity asked for and the quantity approved. */
public class SampleRequisiteProductDTO implements Serializable {

    private ProductDTO product;
    private Double quantity;
    /**
     * Set on its own, apart from quantity; nothing here keeps it at or below the requested amount.
     */
    private Double approvedQuantity;

    public ProductDTO getProduct() {
        return product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getApprovedQuantity() {
        return approvedQuantity;
    }

    public void setApprovedQuantity(Double approvedQuantity) {
        this.approvedQuantity = approvedQuantity;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
