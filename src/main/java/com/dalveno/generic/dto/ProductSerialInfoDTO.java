package com.dalveno.generic.dto;

import java.io.Serializable;

/** One serial-tracked unit in stock: its product and serial number. */
public class ProductSerialInfoDTO implements Serializable {

    private ProductDTO product;

    private String serialNumber;

    public ProductDTO getProduct() {
        return product;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
