/*
 * Holds the distributor stock records under content; Java serialization only succeeds if the list
 * and its elements are serializable too.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorStockDTO;
import java.io.Serializable;
import java.util.List;

public class DistributorStockListResponseData implements Serializable {

    private List<DistributorStockDTO> content;

    public List<DistributorStockDTO> getContent() {
        return content;
    }
}
