package com.dalveno.generic.dto;

import java.io.Serializable;

/** One offer of a campaign: a discount (an amount or a percentage) or free quantity of a product. */
public class CampaignOfferDTO implements Serializable {

    private Long id;
    private Double discount;
    private Boolean isPercent;
    private ProductDTO freeProduct;
    private Double freeQuantity;

    public Long getId() {
        return id;
    }

    public Double getDiscount() {
        return discount;
    }

    public Boolean getIsPercent() {
        return isPercent;
    }

    public ProductDTO getFreeProduct() {
        return freeProduct;
    }

    public Double getFreeQuantity() {
        return freeQuantity;
    }
}
