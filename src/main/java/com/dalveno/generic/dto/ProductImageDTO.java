package com.dalveno.generic.dto;

import java.io.Serializable;

/** One picture of a product; image is its path on the server. */
public class ProductImageDTO implements Serializable {

    private Long id;
    private String image;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
