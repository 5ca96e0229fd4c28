/*
 * Holds a user's tracked positions as TrackingPointDTO records under content, the data of
 * LocationUserLocationListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.TrackingPointDTO;

import java.io.Serializable;
import java.util.List;

public class LocationUserLocationListResponseData implements Serializable {

    private List<TrackingPointDTO> content;

    public List<TrackingPointDTO> getContent() {
        return content;
    }
}
