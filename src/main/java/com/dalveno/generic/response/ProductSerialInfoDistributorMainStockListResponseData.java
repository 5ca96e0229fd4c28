package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProductSerialInfoDTO;

import java.io.Serializable;
import java.util.List;

/** A page of a distributor's serial-tracked main stock and how many units it holds. */
public class ProductSerialInfoDistributorMainStockListResponseData implements Serializable {

    private List<ProductSerialInfoDTO> content;

    private int numberOfElements;

    public List<ProductSerialInfoDTO> getContent() {
        return content;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }
}
