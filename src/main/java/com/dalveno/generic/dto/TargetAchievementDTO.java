/*
 * Carries one target row as read-only data: every field has a getter and none has a setter.
 * targetType is a free string, and the product, brand, group, type and miscellaneous fields sit
 * side by side, with nothing here requiring any one of them to be set.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A market's target for a month (overall, for a product, or for a brand, group or type) and what was achieved. */
public class TargetAchievementDTO implements Serializable {

    private String targetType;
    private MarketDTO market;
    private ProductDTO product;
    private String miscellaneousType;
    private ProductBrandDTO productBrand;
    private ProductGroupDTO productGroup;
    private ProductTypeDTO productType;
    /**
     * Amount and quantity each come as a target and achieved pair. For example, achieved 45 of
     * target 60 gives 75 percent, but dividing by a target of 0.0 gives Infinity or NaN, and a
     * null target throws on unboxing.
     */
    private Double targetAmount;
    private Double achievedAmount;
    private Double targetQuantity;
    private Double achievedQuantity;

    public String getTargetType() {
        return targetType;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public String getMiscellaneousType() {
        return miscellaneousType;
    }

    public ProductBrandDTO getProductBrand() {
        return productBrand;
    }

    public ProductGroupDTO getProductGroup() {
        return productGroup;
    }

    public ProductTypeDTO getProductType() {
        return productType;
    }

    public Double getTargetAmount() {
        return targetAmount;
    }

    public Double getAchievedAmount() {
        return achievedAmount;
    }

    public Double getTargetQuantity() {
        return targetQuantity;
    }

    public Double getAchievedQuantity() {
        return achievedQuantity;
    }
}
