package com.dalveno.generic.dto.microservice;

/** Registers ("injects") a fridge at a retailer: its serial, make, size, purchase year and photo. */
public class FridgeInjectRequestDto {

    private String brand;
    private String model;
    private String size;
    private String serial;
    private Integer purchaseYear;
    private Long retailerId;
    /** The uploaded photo's attachment id, or the known fridge's image URL. */
    private String image;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setPurchaseYear(Integer purchaseYear) {
        this.purchaseYear = purchaseYear;
    }

    public void setRetailerId(Long retailerId) {
        this.retailerId = retailerId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
