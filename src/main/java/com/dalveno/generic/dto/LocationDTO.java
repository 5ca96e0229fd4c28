/*
 * Plain latitude and longitude pair with accessors and no checks; both are boxed Doubles, so an
 * unset coordinate reads as null, not 0.0, and no range is enforced.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A position (check-in or check-out of an engagement). */
public class LocationDTO implements Serializable {

    private Double latitude;
    private Double longitude;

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
}
