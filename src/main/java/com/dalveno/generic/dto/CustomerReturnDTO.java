package com.dalveno.generic.dto;

import java.util.List;

/** A customer's return; as the body of an add request, its list holds the returned lines. */
public class CustomerReturnDTO extends ReturnDTO {

    private CustomerDTO customer;

    private List<CustomerReturnDTO> list;

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setList(List<CustomerReturnDTO> list) {
        this.list = list;
    }
}
