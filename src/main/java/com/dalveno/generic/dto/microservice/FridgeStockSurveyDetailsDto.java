/*
 * Carries one fridge stock survey as read-only data through getters alone. A list of rows pairs
 * each product with its counted quantity and amount. Totals and a photo URL sit beside that list.
 */
package com.dalveno.generic.dto.microservice;

import com.dalveno.generic.dto.ProductDTO;

import java.io.Serializable;
import java.util.List;

/** One fridge stock survey: each product's quantity and amount, the totals and the fridge photo. */
public class FridgeStockSurveyDetailsDto implements Serializable {

    private List<ProductWiseQuantity> productWiseQuantityList;
    /**
     * This is a primitive, so it reads 0 when never set, while totalAmount reads null.
     */
    private int totalQuantity;
    private Double totalAmount;
    private String imageUrl;

    public List<ProductWiseQuantity> getProductWiseQuantityList() {
        return productWiseQuantityList;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Each row is one product's line in the survey. Quantity and amount are boxed and may be null,
     * unlike the int total above.
     */
    public static class ProductWiseQuantity implements Serializable {
        private ProductDTO product;
        private Integer quantity;
        private Double amount;

        public ProductDTO getProduct() {
            return product;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public Double getAmount() {
            return amount;
        }
    }
}
