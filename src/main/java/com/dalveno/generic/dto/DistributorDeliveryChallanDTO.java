package com.dalveno.generic.dto;

import java.util.List;

/** A delivery challan to a distributor, against the distributor's invoices; deliveredAt is when it was sent. A challan that replaces returned goods names them in its return list instead. */
public class DistributorDeliveryChallanDTO extends DeliveryChallanDTO {

    private List<DistributorInvoiceDTO> invoiceList;

    private List<DeliveredProductDTO> deliveredProductList;

    private List<DistributorReturnDTO> returnList;

    private String deliveredAt;

    public List<DistributorInvoiceDTO> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<DistributorInvoiceDTO> invoiceList) {
        this.invoiceList = invoiceList;
    }

    public List<DeliveredProductDTO> getDeliveredProductList() {
        return deliveredProductList;
    }

    public void setDeliveredProductList(List<DeliveredProductDTO> deliveredProductList) {
        this.deliveredProductList = deliveredProductList;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(String deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void setReturnList(List<DistributorReturnDTO> returnList) {
        this.returnList = returnList;
    }
}
