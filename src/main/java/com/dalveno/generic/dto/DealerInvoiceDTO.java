/*
 * Extends the invoice base with the source dealer order's id, which can be set but not read here,
 * and the invoice's product lines.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A dealer's invoice, made from a dealer order. */
public class DealerInvoiceDTO extends InvoiceBaseDTO {

    private Long dealerOrderId;

    /**
     * Lines are DealerInvoiceDetailsDTO, which can be built from order lines.
     */
    private List<DealerInvoiceDetailsDTO> dealerInvoiceDetailList;

    public List<DealerInvoiceDetailsDTO> getDealerInvoiceDetailList() {
        return dealerInvoiceDetailList;
    }

    public void setDealerInvoiceDetailList(List<DealerInvoiceDetailsDTO> dealerInvoiceDetailList) {
        this.dealerInvoiceDetailList = dealerInvoiceDetailList;
    }

    public void setDealerOrderId(Long dealerOrderId) {
        this.dealerOrderId = dealerOrderId;
    }
}
