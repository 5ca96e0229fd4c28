/*
 * Pairs a product with two serial strings for one delivered unit; all three are nullable
 * references with getters and setters.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One delivered unit of a serial-tracked product, with its two serial numbers. */
public class DeliveredProductDTO implements Serializable {

    private ProductDTO product;

    private String serialOne;

    /**
     * serialTwo is not linked to serialOne in any way, so a unit with a single serial can leave it
     * null.
     */
    private String serialTwo;

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public String getSerialOne() {
        return serialOne;
    }

    public void setSerialOne(String serialOne) {
        this.serialOne = serialOne;
    }

    public String getSerialTwo() {
        return serialTwo;
    }

    public void setSerialTwo(String serialTwo) {
        this.serialTwo = serialTwo;
    }
}
