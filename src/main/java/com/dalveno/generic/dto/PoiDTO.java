package com.dalveno.generic.dto;

import java.io.Serializable;

/** A user's job address: its position and the areas it lies in, from the town up to the division. */
public class PoiDTO implements Serializable {

    private Double lat;
    private Double lon;
    private Area town;
    private Area thana;
    private Area district;
    private Area division;

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Area getTown() {
        return town;
    }

    public Area getThana() {
        return thana;
    }

    public Area getDistrict() {
        return district;
    }

    public Area getDivision() {
        return division;
    }

    /** One named area of the address. */
    public static class Area implements Serializable {

        private Long id;
        private String name;

        public String getName() {
            return name;
        }
    }
}
