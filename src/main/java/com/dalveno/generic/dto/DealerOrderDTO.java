/*
 * Extends the order base with the ordering dealer and its product lines, each held as a plain
 * nullable reference.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** An order a dealer places, with its lines. */
public class DealerOrderDTO extends OrderBaseDTO {

    private DealerDTO dealer;

    /**
     * Lines are DealerOrderDetailDTO, which can be copied from any OrderDetailsBaseDTO.
     */
    private List<DealerOrderDetailDTO> dealerOrderDetailList;

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public List<DealerOrderDetailDTO> getDealerOrderDetailList() {
        return dealerOrderDetailList;
    }

    public void setDealerOrderDetailList(List<DealerOrderDetailDTO> dealerOrderDetailList) {
        this.dealerOrderDetailList = dealerOrderDetailList;
    }
}
