/*
 * Holds the distributor types under content, as the data of DistributorTypeListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorTypeDTO;

import java.io.Serializable;
import java.util.List;

/** One page of distributor types. */
public class DistributorTypeListResponseData implements Serializable {

    private List<DistributorTypeDTO> content;

    public List<DistributorTypeDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given list itself, so later changes to it show through getContent.
     */
    public void setContent(List<DistributorTypeDTO> content) {
        this.content = content;
    }
}
