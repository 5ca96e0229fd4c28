/*
 * Product list answer whose data is the list itself, rather than a wrapper object holding content.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProductDTO;

import java.util.List;

public class ProductListResponse extends BaseResponse {

    private List<ProductDTO> data;

    public List<ProductDTO> getData() {
        return data;
    }
}
