/*
 * Extends the located-place base with a distributor's identity, contact details, active flag,
 * market, type, linked customers, balance, discount and product lines. Only id, name, balance and
 * discount can be set here; the rest have getters only, so their values arrive when the object is
 * deserialized.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A distributor (dealer-side trading partner) with its type and market, as the server and the local store keep it. */
public class DistributorDTO extends LocatedPlaceDTO {

    private Long id;
    private String name;
    private String code;
    private String mobile;
    private String address;
    private String ownerName;
    /**
     * A boxed Boolean, so null is possible and differs from false.
     */
    private Boolean active;
    private MarketDTO market;
    private DistributorTypeDTO distributorType;
    /**
     * Holds customer ids only, not CustomerDTO objects, so the customers themselves must be loaded
     * separately.
     */
    private List<Long> customerIdList;
    /**
     * balance and discount are boxed Doubles that may be null, so unboxing either one without a
     * null check throws NullPointerException.
     */
    private Double balance;
    private Double discount;
    private List<ProductLineDTO> productLineList;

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

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Boolean getActive() {
        return active;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public DistributorTypeDTO getDistributorType() {
        return distributorType;
    }

    public List<Long> getCustomerIdList() {
        return customerIdList;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    /** The product lines the distributor trades in (their ids; the names are in ProductLineRepository). */
    public List<ProductLineDTO> getProductLineList() {
        return productLineList;
    }
}
