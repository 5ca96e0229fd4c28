package com.dalveno.generic.dto;

/** What the customers, dealers and distributors have alike: their position and their picture (Base64, with its type). */
public class LocatedPlaceDTO extends LocationDTO {

    private String image;
    private String imageType;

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
