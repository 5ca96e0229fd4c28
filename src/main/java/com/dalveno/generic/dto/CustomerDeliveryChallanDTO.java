package com.dalveno.generic.dto;

import java.util.List;

/** A delivery challan to a customer; its return list names the returns whose goods it replaces. */
public class CustomerDeliveryChallanDTO extends DeliveryChallanDTO {

    private CustomerDTO customer;

    private List<CustomerReturnDTO> returnList;

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setReturnList(List<CustomerReturnDTO> returnList) {
        this.returnList = returnList;
    }
}
