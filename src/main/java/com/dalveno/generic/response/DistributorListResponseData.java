/*
 * Holds the distributors of a list answer under content, as the data of DistributorListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorDTO;

import java.io.Serializable;
import java.util.List;

/** One page of distributors. */
public class DistributorListResponseData implements Serializable {

    private List<DistributorDTO> content;

    public List<DistributorDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setContent(List<DistributorDTO> content) {
        this.content = content;
    }
}
