package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * What an applied campaign gives an order: a discount amount on the order, or on a product (with
 * the campaign's offer: its amount and whether it is a percentage, and the quantity it covers).
 */
public class OrderOfferDTO implements Serializable {

    private ProductDTO freeProduct;

    private Double freeQuantity;


    private CampaignDTO campaign;
    private ProductDTO product;
    private CampaignOfferDTO offer;
    private Double quantity;
    private Double discount;

    public CampaignDTO getCampaign() {
        return campaign;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public CampaignOfferDTO getOffer() {
        return offer;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getDiscount() {
        return discount;
    }

    public ProductDTO getFreeProduct() {
        return freeProduct;
    }

    public Double getFreeQuantity() {
        return freeQuantity;
    }
}
