/*
 * Product details answer whose data is the ProductDTO itself, with no wrapper object.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProductDTO;

public class ProductDetailsResponse extends BaseResponse {

    private ProductDTO data;

    public ProductDTO getData() {
        return data;
    }
}
