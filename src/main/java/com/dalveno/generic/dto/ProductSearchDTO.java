package com.dalveno.generic.dto;

import java.io.Serializable;

/** Criteria of a product list request: the channel the products are for (PRIMARY, DEALER, SECONDARY, or none for all), the picker type of the caller (the return pickers want serial-tracked products), the text to match and the product line. */
public class ProductSearchDTO implements Serializable {

    private String channel;
    private String type;
    private String search;
    private Long productLineId;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public Long getProductLineId() {
        return productLineId;
    }

    public void setProductLineId(Long productLineId) {
        this.productLineId = productLineId;
    }

}
