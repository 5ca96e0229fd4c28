/*
 * Adds to the shared invoice fields the source order's id and the invoice lines. The lines have a
 * getter and setter, but the order id has a setter only, so it cannot be read back through this
 * class.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A retailer's invoice to its dealer, made from a retailer-to-dealer order. */
public class RetailerToDealerInvoiceDTO extends InvoiceBaseDTO {

    private Long retailerToDealerOrderId;

    private List<RetailerToDealerInvoiceDetailsDTO> retailerToDealerInvoiceDetailList;

    public List<RetailerToDealerInvoiceDetailsDTO> getRetailerToDealerInvoiceDetailList() {
        return retailerToDealerInvoiceDetailList;
    }

    public void setRetailerToDealerInvoiceDetailList(List<RetailerToDealerInvoiceDetailsDTO> retailerToDealerInvoiceDetailList) {
        this.retailerToDealerInvoiceDetailList = retailerToDealerInvoiceDetailList;
    }

    public void setRetailerToDealerOrderId(Long retailerToDealerOrderId) {
        this.retailerToDealerOrderId = retailerToDealerOrderId;
    }
}
