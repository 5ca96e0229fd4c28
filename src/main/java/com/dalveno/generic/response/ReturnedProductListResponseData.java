/*
 * Carries the returned units as ReturnedProductDTO items under content;
 * ReturnedProductListResponse exposes this object as data.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ReturnedProductDTO;
import java.io.Serializable;
import java.util.List;

public class ReturnedProductListResponseData implements Serializable {

    private List<ReturnedProductDTO> content;

    public List<ReturnedProductDTO> getContent() {
        return content;
    }
}
