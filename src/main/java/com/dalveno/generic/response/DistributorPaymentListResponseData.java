package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorPaymentDTO;

import java.util.List;

/** The distributor payments that match the criteria, with the list's figures. */
public class DistributorPaymentListResponseData extends BaseListStatResponseData {

    private List<DistributorPaymentDTO> content;

    public List<DistributorPaymentDTO> getContent() {
        return content;
    }
}
