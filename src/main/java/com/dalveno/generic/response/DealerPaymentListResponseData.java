package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerPaymentDTO;

import java.util.List;

/** The dealer payments that match the criteria, with the list's figures. */
public class DealerPaymentListResponseData extends BaseListStatResponseData {

    private List<DealerPaymentDTO> content;

    public List<DealerPaymentDTO> getContent() {
        return content;
    }
}
