/*
 * Pairs an order amount with an order count. Both are boxed, so either may be null, and only
 * getters exist.
 */
package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

public class OrderAmountAndCountDto implements Serializable {

    private Double amount;

    private Integer count;

    public Double getAmount() {
        return amount;
    }

    public Integer getCount() {
        return count;
    }
}
