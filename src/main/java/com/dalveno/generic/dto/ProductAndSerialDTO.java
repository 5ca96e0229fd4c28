package com.dalveno.generic.dto;

import java.io.Serializable;

/** A unit found by its serial: its product and its two serials. */
public class ProductAndSerialDTO implements Serializable {

    private ProductDTO product;

    private String serialOne;

    private String serialTwo;

    public ProductDTO getProduct() {
        return product;
    }

    public String getSerialOne() {
        return serialOne;
    }

    public String getSerialTwo() {
        return serialTwo;
    }
}
