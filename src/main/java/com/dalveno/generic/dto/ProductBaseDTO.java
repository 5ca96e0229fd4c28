/*
 * Seven mutable fields shared by ProductDTO and any other subclass, each with a plain getter and
 * setter and no checks, so any value, the id included, may be null or changed at any time.
 * ProductDTO's equals and hashCode read the id held here.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** What a product and a product as the order grid shows it have alike: id, name, description, prices, discount and unit. */
public class ProductBaseDTO implements Serializable {

    private Long id;
    private String name;
    private String description;
    /**
     * Prices and discount are Double, so they carry binary rounding and may be null; no range,
     * unit or percent rule is applied here.
     */
    private Double price;
    private Double distributorPrice;
    private Double discount;
    private String unitName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDistributorPrice() {
        return distributorPrice;
    }

    public void setDistributorPrice(Double distributorPrice) {
        this.distributorPrice = distributorPrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
