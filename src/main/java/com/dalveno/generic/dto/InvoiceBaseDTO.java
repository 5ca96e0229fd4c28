package com.dalveno.generic.dto;

/**
 * What the four kinds of invoice (distributor, customer, dealer, retailer-to-dealer) add to the
 * order fields: when it was invoiced, the party it bills and how much of it is paid.
 */
public class InvoiceBaseDTO extends OrderBaseDTO {

    private String invoicedAt;

    private CustomerDTO customer;

    private DealerDTO dealer;

    private Double paidAmount;

    /** Days since it was invoiced. */
    private Integer age;

    public String getInvoicedAt() {
        return invoicedAt;
    }

    public void setInvoicedAt(String invoicedAt) {
        this.invoicedAt = invoicedAt;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Integer getAge() {
        return age;
    }
}
