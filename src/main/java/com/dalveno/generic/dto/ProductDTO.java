/*
 * Adds catalogue data to ProductBaseDTO: code and product line, order-quantity and measurement
 * fields, three per-channel availability flags, per-channel prices each with its VAT, and discount
 * bounds held as min, max and default, both as discounts and as discount amounts. Of the 43 fields
 * declared here, 34 have a getter and setter and the first nine have getters only. equals and
 * hashCode read only the inherited id, so changing it with setId while the object sits in a
 * HashSet or is a HashMap key leaves it filed under its old hash, where lookups no longer find it.
 */
package com.dalveno.generic.dto;

import java.util.List;

/**
 * A product of the catalogue: its line, prices and VAT per channel (distributor trade price, dealer,
 * retailer), the discount ranges per channel (percent and amount), order availability, description
 * and images; price, distributorPrice, discount and unitName are an order line's view of it. Two
 * are the same product when their ids are equal.
 */
public class ProductDTO extends ProductBaseDTO {

    /**
     * The nine fields from here to unitVolume have getters but no setters, so they cannot be set
     * through this class or ProductBaseDTO.
     */
    private String dealerOrderQuantityType;
    private Boolean discountApplicable;
    /**
     * Order quantities are strings, so nothing here parses them or checks that they hold numbers.
     */
    private String distributorOrderQuantity;
    private String measurementUnit;
    private String measurementUnitForPack;
    private String measurementUnitForUnit;
    /**
     * packSize and unitVolume are the only numeric fields of this group; nothing derives one from
     * the other or from the measurement units.
     */
    private Double packSize;
    private String retailerOrderQuantity;
    private Double unitVolume;
    private String code;
    /**
     * productLineId and productLineName are two separate values set one at a time, so a caller
     * that changes one must also change the other.
     */
    private Long productLineId;
    private String productLineName;
    /**
     * Boxed flag, as are discountApplicable and the availability flags: null is a third state, and
     * unboxing it into a boolean throws NullPointerException.
     */
    private Boolean serialized;
    private Double maxRetailPrice;
    private Double tradePrice;
    /**
     * Each channel price keeps its VAT beside it: vat with tradePrice, dealerVat with dealerPrice
     * and rPVat with retailerPrice. No price including VAT is computed here.
     */
    private Double vat;
    private Double dealerPrice;
    private Double dealerVat;
    private Double retailerPrice;
    /**
     * With the field named rPVat, the accessors are getRPVat and setRPVat. JavaBeans introspection
     * derives the property name RPVat from them, so a name-based mapping may not match rPVat, and
     * renaming either the field or its accessors can change that name.
     */
    private Double rPVat;
    /**
     * Availability is one flag per channel, so a product can be open to several channels at once.
     */
    private Boolean availableForPrimaryOrder;
    private Boolean availableForDealerOrder;
    private Boolean availableForSecondaryOrder;
    /**
     * Three triples of min, max and default: one for the distributor, one for the dealer and one
     * unsuffixed. Each value is set on its own, and nothing checks min ≤ default ≤ max or that any
     * value is non-negative.
     */
    private Double minDiscountForDistributor;
    private Double maxDiscountForDistributor;
    private Double defaultDiscountForDistributor;
    private Double minDiscountForDealer;
    private Double maxDiscountForDealer;
    private Double defaultDiscountForDealer;
    private Double minDiscount;
    private Double maxDiscount;
    private Double defaultDiscount;
    /**
     * The amount triples parallel the discount triples, but the third is named for the retailer.
     * The two kinds are stored independently, with no conversion between a discount and its
     * amount.
     */
    private Double minDiscountAmountForDistributor;
    private Double maxDiscountAmountForDistributor;
    private Double defaultDiscountAmountForDistributor;
    private Double minDiscountAmountForDealer;
    private Double maxDiscountAmountForDealer;
    private Double defaultDiscountAmountForDealer;
    private Double minDiscountAmountForRetailer;
    private Double maxDiscountAmountForRetailer;
    private Double defaultDiscountAmountForRetailer;
    /**
     * A single image string kept beside imageList; each is set on its own, and nothing keeps image
     * in step with the list's entries.
     */
    private String image;
    /**
     * setImageList keeps the caller's list object, so later changes to that list show through
     * getImageList.
     */
    private List<ProductImageDTO> imageList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getProductLineId() {
        return productLineId;
    }

    public void setProductLineId(Long productLineId) {
        this.productLineId = productLineId;
    }

    public String getProductLineName() {
        return productLineName;
    }

    public void setProductLineName(String productLineName) {
        this.productLineName = productLineName;
    }

    public Boolean getSerialized() {
        return serialized;
    }

    public void setSerialized(Boolean serialized) {
        this.serialized = serialized;
    }

    public Double getMaxRetailPrice() {
        return maxRetailPrice;
    }

    public void setMaxRetailPrice(Double maxRetailPrice) {
        this.maxRetailPrice = maxRetailPrice;
    }

    public Double getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(Double tradePrice) {
        this.tradePrice = tradePrice;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

    public Double getDealerPrice() {
        return dealerPrice;
    }

    public void setDealerPrice(Double dealerPrice) {
        this.dealerPrice = dealerPrice;
    }

    public Double getDealerVat() {
        return dealerVat;
    }

    public void setDealerVat(Double dealerVat) {
        this.dealerVat = dealerVat;
    }

    public Double getRetailerPrice() {
        return retailerPrice;
    }

    public void setRetailerPrice(Double retailerPrice) {
        this.retailerPrice = retailerPrice;
    }

    public Double getRPVat() {
        return rPVat;
    }

    public void setRPVat(Double rPVat) {
        this.rPVat = rPVat;
    }

    public Boolean getAvailableForPrimaryOrder() {
        return availableForPrimaryOrder;
    }

    public void setAvailableForPrimaryOrder(Boolean availableForPrimaryOrder) {
        this.availableForPrimaryOrder = availableForPrimaryOrder;
    }

    public Boolean getAvailableForDealerOrder() {
        return availableForDealerOrder;
    }

    public void setAvailableForDealerOrder(Boolean availableForDealerOrder) {
        this.availableForDealerOrder = availableForDealerOrder;
    }

    public Boolean getAvailableForSecondaryOrder() {
        return availableForSecondaryOrder;
    }

    public void setAvailableForSecondaryOrder(Boolean availableForSecondaryOrder) {
        this.availableForSecondaryOrder = availableForSecondaryOrder;
    }

    public Double getMinDiscountForDistributor() {
        return minDiscountForDistributor;
    }

    public void setMinDiscountForDistributor(Double minDiscountForDistributor) {
        this.minDiscountForDistributor = minDiscountForDistributor;
    }

    public Double getMaxDiscountForDistributor() {
        return maxDiscountForDistributor;
    }

    public void setMaxDiscountForDistributor(Double maxDiscountForDistributor) {
        this.maxDiscountForDistributor = maxDiscountForDistributor;
    }

    public Double getDefaultDiscountForDistributor() {
        return defaultDiscountForDistributor;
    }

    public void setDefaultDiscountForDistributor(Double defaultDiscountForDistributor) {
        this.defaultDiscountForDistributor = defaultDiscountForDistributor;
    }

    public Double getMinDiscountForDealer() {
        return minDiscountForDealer;
    }

    public void setMinDiscountForDealer(Double minDiscountForDealer) {
        this.minDiscountForDealer = minDiscountForDealer;
    }

    public Double getMaxDiscountForDealer() {
        return maxDiscountForDealer;
    }

    public void setMaxDiscountForDealer(Double maxDiscountForDealer) {
        this.maxDiscountForDealer = maxDiscountForDealer;
    }

    public Double getDefaultDiscountForDealer() {
        return defaultDiscountForDealer;
    }

    public void setDefaultDiscountForDealer(Double defaultDiscountForDealer) {
        this.defaultDiscountForDealer = defaultDiscountForDealer;
    }

    public Double getMinDiscount() {
        return minDiscount;
    }

    public void setMinDiscount(Double minDiscount) {
        this.minDiscount = minDiscount;
    }

    public Double getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(Double maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public Double getDefaultDiscount() {
        return defaultDiscount;
    }

    public void setDefaultDiscount(Double defaultDiscount) {
        this.defaultDiscount = defaultDiscount;
    }

    public Double getMinDiscountAmountForDistributor() {
        return minDiscountAmountForDistributor;
    }

    public void setMinDiscountAmountForDistributor(Double minDiscountAmountForDistributor) {
        this.minDiscountAmountForDistributor = minDiscountAmountForDistributor;
    }

    public Double getMaxDiscountAmountForDistributor() {
        return maxDiscountAmountForDistributor;
    }

    public void setMaxDiscountAmountForDistributor(Double maxDiscountAmountForDistributor) {
        this.maxDiscountAmountForDistributor = maxDiscountAmountForDistributor;
    }

    public Double getDefaultDiscountAmountForDistributor() {
        return defaultDiscountAmountForDistributor;
    }

    public void setDefaultDiscountAmountForDistributor(Double defaultDiscountAmountForDistributor) {
        this.defaultDiscountAmountForDistributor = defaultDiscountAmountForDistributor;
    }

    public Double getMinDiscountAmountForDealer() {
        return minDiscountAmountForDealer;
    }

    public void setMinDiscountAmountForDealer(Double minDiscountAmountForDealer) {
        this.minDiscountAmountForDealer = minDiscountAmountForDealer;
    }

    public Double getMaxDiscountAmountForDealer() {
        return maxDiscountAmountForDealer;
    }

    public void setMaxDiscountAmountForDealer(Double maxDiscountAmountForDealer) {
        this.maxDiscountAmountForDealer = maxDiscountAmountForDealer;
    }

    public Double getDefaultDiscountAmountForDealer() {
        return defaultDiscountAmountForDealer;
    }

    public void setDefaultDiscountAmountForDealer(Double defaultDiscountAmountForDealer) {
        this.defaultDiscountAmountForDealer = defaultDiscountAmountForDealer;
    }

    public Double getMinDiscountAmountForRetailer() {
        return minDiscountAmountForRetailer;
    }

    public void setMinDiscountAmountForRetailer(Double minDiscountAmountForRetailer) {
        this.minDiscountAmountForRetailer = minDiscountAmountForRetailer;
    }

    public Double getMaxDiscountAmountForRetailer() {
        return maxDiscountAmountForRetailer;
    }

    public void setMaxDiscountAmountForRetailer(Double maxDiscountAmountForRetailer) {
        this.maxDiscountAmountForRetailer = maxDiscountAmountForRetailer;
    }

    public Double getDefaultDiscountAmountForRetailer() {
        return defaultDiscountAmountForRetailer;
    }

    public void setDefaultDiscountAmountForRetailer(Double defaultDiscountAmountForRetailer) {
        this.defaultDiscountAmountForRetailer = defaultDiscountAmountForRetailer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<ProductImageDTO> getImageList() {
        return imageList;
    }

    public void setImageList(List<ProductImageDTO> imageList) {
        this.imageList = imageList;
    }

    /** Two products are the same product when their ids match. */
    public String getDealerOrderQuantityType() {
        return dealerOrderQuantityType;
    }

    public Boolean getDiscountApplicable() {
        return discountApplicable;
    }

    public String getDistributorOrderQuantity() {
        return distributorOrderQuantity;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public String getMeasurementUnitForPack() {
        return measurementUnitForPack;
    }

    public String getMeasurementUnitForUnit() {
        return measurementUnitForUnit;
    }

    public Double getPackSize() {
        return packSize;
    }

    public String getRetailerOrderQuantity() {
        return retailerOrderQuantity;
    }

    public Double getUnitVolume() {
        return unitVolume;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is checked first, so a product with a null id still equals itself. Otherwise a
        // null id on this side, or an object that is not a ProductDTO, gives false, and subclass
        // instances count as equal when their ids match. Example: ids 7 and 7 give true; 7 against
        // a null id gives false, since Long.equals(null) is false; null against 7 gives false.
        if (this == other) return true;
        if (!(other instanceof ProductDTO) || getId() == null) return false;
        return getId().equals(((ProductDTO) other).getId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every product whose id is null
        // hashes to 0, so all id-less products share one bucket.
        return getId() == null ? 0 : getId().hashCode();
    }
}
