package com.dalveno.generic.dto;

import java.io.Serializable;

/** What the customers, dealers and distributors have alike: their position and their picture (Base64, with its type). */
public class LocatedPlaceDTO implements Serializable {

    private Double latitude;
    private Double longitude;
    private String image;
    private String imageType;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
