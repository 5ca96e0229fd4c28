/*
 * A read-only survey row that exposes getters only, with no setters.
 */
package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** One fridge stock survey as the survey list shows it. */
public class FridgeStockSurveyListDto implements Serializable {

    private Long id;
    private String customerName;
    /**
     * The survey date is kept as text; nothing here parses or checks its format.
     */
    private String surveyDate;
    /**
     * This is a Double here, while the survey details type holds its total quantity as an int.
     */
    private Double totalQuantity;
    private Double totalAmount;

    public Long getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getSurveyDate() {
        return surveyDate;
    }

    public Double getTotalQuantity() {
        return totalQuantity;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }
}
