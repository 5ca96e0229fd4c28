/*
 * Carries the campaign as the server sends it and has no setters apart from orderOfferList, which
 * is the only field meant to change on the client.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A sales campaign: when it runs, whom it is for, the purchase it asks for and the offers it gives. */
public class CampaignDTO implements Serializable {

    private Long id;
    private String name;
    private String description;
    /**
     * Kept as the strings received; nothing here parses or compares them.
     */
    private String validFrom;
    private String validTo;
    /**
     * Boolean wrappers, so each may be null as well as true or false.
     */
    private Boolean forDistributor;
    private Boolean forCustomer;
    private DistributorTypeDTO distributorType;
    private CustomerTypeDTO customerType;
    private ProductDTO product;
    /**
     * Nullable wrappers; a caller must check for null before doing arithmetic with them.
     */
    private Double quantity;
    private Double minimumAmount;
    private List<CampaignOfferDTO> offerList;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public Boolean getForDistributor() {
        return forDistributor;
    }

    public Boolean getForCustomer() {
        return forCustomer;
    }

    public DistributorTypeDTO getDistributorType() {
        return distributorType;
    }

    public CustomerTypeDTO getCustomerType() {
        return customerType;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getMinimumAmount() {
        return minimumAmount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<CampaignOfferDTO> getOfferList() {
        return offerList;
    }

    /** The offers this campaign gives an order it is applied to (filled in by re-pricing). */
    private List<OrderOfferDTO> orderOfferList;

    public List<OrderOfferDTO> getOrderOfferList() {
        return orderOfferList;
    }

    /**
     * Stores the given list by reference.
     */
    public void setOrderOfferList(List<OrderOfferDTO> orderOfferList) {
        this.orderOfferList = orderOfferList;
    }
}
