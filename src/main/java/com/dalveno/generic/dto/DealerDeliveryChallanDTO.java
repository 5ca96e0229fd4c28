package com.dalveno.generic.dto;

/** A delivery challan from a distributor to a dealer, against one dealer invoice. */
public class DealerDeliveryChallanDTO extends DeliveryChallanDTO {

    private DealerDTO dealer;

    private Long invoiceId;

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }
}
