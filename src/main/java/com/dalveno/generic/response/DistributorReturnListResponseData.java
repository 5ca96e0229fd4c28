/*
 * Holds the distributor returns under content; with no setter, the field stays null unless filled
 * reflectively.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorReturnDTO;
import java.io.Serializable;
import java.util.List;

public class DistributorReturnListResponseData implements Serializable {

    private List<DistributorReturnDTO> content;

    public List<DistributorReturnDTO> getContent() {
        return content;
    }
}
