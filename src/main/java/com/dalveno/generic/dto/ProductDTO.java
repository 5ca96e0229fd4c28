package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.Objects;

/** A product; two are the same product when their ids are equal. */
public class ProductDTO implements Serializable {

    private Long id;

    private String name;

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

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductDTO && id != null && id.equals(((ProductDTO) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
