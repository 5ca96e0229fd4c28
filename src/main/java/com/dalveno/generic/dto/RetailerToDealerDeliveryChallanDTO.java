/*
 * Adds to the shared challan fields the dealer, the customer and the id of the invoice the challan
 * is made against, each with a plain getter and setter.
 */
package com.dalveno.generic.dto;

/** A delivery challan from a dealer to a retailer (customer), against one retailer-to-dealer invoice. */
public class RetailerToDealerDeliveryChallanDTO extends DeliveryChallanDTO {

    private DealerDTO dealer;

    private CustomerDTO customer;

    /**
     * Only the invoice's id is held, not the invoice itself.
     */
    private Long invoiceId;

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }
}
