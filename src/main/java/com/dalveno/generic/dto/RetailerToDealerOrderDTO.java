package com.dalveno.generic.dto;

import java.util.List;

/** An order a retailer places with a dealer, with its lines. */
public class RetailerToDealerOrderDTO extends OrderBaseDTO {

    private DealerDTO dealer;

    private CustomerDTO customer;

    private List<OrderDetailsBaseDTO> retailerToDealerOrderDetailList;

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

    public List<OrderDetailsBaseDTO> getRetailerToDealerOrderDetailList() {
        return retailerToDealerOrderDetailList;
    }

    public void setRetailerToDealerOrderDetailList(List<OrderDetailsBaseDTO> retailerToDealerOrderDetailList) {
        this.retailerToDealerOrderDetailList = retailerToDealerOrderDetailList;
    }
}
