package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A fridge the server knows by its serial: its make, size, purchase year, photo and retailer. */
public class FridgeDto implements Serializable {

    private Long id;
    private String serial;
    private String brand;
    private String model;
    private String size;
    private Integer purchaseYear;
    private String imageUrl;
    private Long retailerId;

    public Long getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSize() {
        return size;
    }

    public Integer getPurchaseYear() {
        return purchaseYear;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
