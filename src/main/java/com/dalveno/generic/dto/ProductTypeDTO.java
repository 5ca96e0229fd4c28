/*
 * Holds a product type's id and type name; only the name has a getter.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

public class ProductTypeDTO implements Serializable {

    private Long id;
    private String productTypeName;

    public String getProductTypeName() {
        return productTypeName;
    }
}
