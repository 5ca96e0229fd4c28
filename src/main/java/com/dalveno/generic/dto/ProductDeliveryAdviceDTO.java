/*
 * Bundles one product with the quantity still to deliver and two serial lists, each with a plain
 * getter and setter. The setters store the caller's lists as given. Nothing here checks that the
 * two lists have the same length or that their size matches remaining.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** What is left to deliver of a product, with the serials of the units in stock (serialOneList[i] pairs with serialTwoList[i]). */
public class ProductDeliveryAdviceDTO implements Serializable {

    private ProductDTO product;

    /**
     * A Double: fractional values and null both pass through unchanged.
     */
    private Double remaining;

    private List<String> serialOneList;

    private List<String> serialTwoList;

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public Double getRemaining() {
        return remaining;
    }

    public void setRemaining(Double remaining) {
        this.remaining = remaining;
    }

    public List<String> getSerialOneList() {
        return serialOneList;
    }

    public void setSerialOneList(List<String> serialOneList) {
        this.serialOneList = serialOneList;
    }

    public List<String> getSerialTwoList() {
        return serialTwoList;
    }

    public void setSerialTwoList(List<String> serialTwoList) {
        this.serialTwoList = serialTwoList;
    }
}
