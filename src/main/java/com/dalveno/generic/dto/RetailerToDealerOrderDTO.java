/*
 * Carries a retailer-to-dealer order as plain mutable state: OrderBaseDTO supplies the shared
 * order fields, and this class adds the dealer, the ordering customer and the line list, each with
 * a getter and a setter.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** An order a retailer places with a dealer, with its lines. */
public class RetailerToDealerOrderDTO extends OrderBaseDTO {

    private DealerDTO dealer;

    private CustomerDTO customer;

    private List<RetailerToDealerOrderDetailDTO> retailerToDealerOrderDetailList;

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public List<RetailerToDealerOrderDetailDTO> getRetailerToDealerOrderDetailList() {
        return retailerToDealerOrderDetailList;
    }

    /**
     * The setter keeps the caller's list object rather than a copy, so later changes to that list
     * show through the getter.
     */
    public void setRetailerToDealerOrderDetailList(List<RetailerToDealerOrderDetailDTO> retailerToDealerOrderDetailList) {
        this.retailerToDealerOrderDetailList = retailerToDealerOrderDetailList;
    }
}
