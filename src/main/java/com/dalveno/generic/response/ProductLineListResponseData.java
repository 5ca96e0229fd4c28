/*
 * Carries the product lines as ProductLineDto items under content, which callers reach through
 * ProductLineListResponse.getData().
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.ProductLineDto;
import java.io.Serializable;
import java.util.List;

public class ProductLineListResponseData implements Serializable {

    private List<ProductLineDto> content;

    public List<ProductLineDto> getContent() {
        return content;
    }
}
