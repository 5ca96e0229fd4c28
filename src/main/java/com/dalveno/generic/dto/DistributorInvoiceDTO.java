/*
 * Extends the invoice base with the source primary order's id, which can be set but not read here,
 * and the invoice's product lines.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A distributor's (primary) invoice, made from a primary order. */
public class DistributorInvoiceDTO extends InvoiceBaseDTO {

    private Long primaryOrderId;

    /**
     * Lines are DistributorInvoiceDetailDTO, which can be built from order lines.
     */
    private List<DistributorInvoiceDetailDTO> invoiceDetailList;

    public List<DistributorInvoiceDetailDTO> getInvoiceDetailList() {
        return invoiceDetailList;
    }

    public void setInvoiceDetailList(List<DistributorInvoiceDetailDTO> invoiceDetailList) {
        this.invoiceDetailList = invoiceDetailList;
    }

    public void setPrimaryOrderId(Long primaryOrderId) {
        this.primaryOrderId = primaryOrderId;
    }
}
