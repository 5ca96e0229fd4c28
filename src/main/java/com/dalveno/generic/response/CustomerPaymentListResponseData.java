package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerPaymentDTO;

import java.util.List;

/** The customer payments that match the criteria, with the list's figures. */
public class CustomerPaymentListResponseData extends BaseListStatResponseData {

    private List<CustomerPaymentDTO> content;

    public List<CustomerPaymentDTO> getContent() {
        return content;
    }
}
