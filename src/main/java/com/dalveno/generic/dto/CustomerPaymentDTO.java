/*
 * Extends the general payment with who paid, the distributor bank account it went into, a
 * reference number and an optional invoice; all four are plain nullable references with matching
 * getters and setters.
 */
package com.dalveno.generic.dto;

/** A payment from a customer, through one of its distributors, optionally against an invoice. */
public class CustomerPaymentDTO extends PaymentDTO {

    private CustomerDTO customer;
    /**
     * Uses DistributorBankAccountDTO rather than the organisation's account that
     * DistributorPaymentDTO holds.
     */
    private DistributorBankAccountDTO bankAccount;
    /**
     * Kept as text exactly as given; nothing here checks its form.
     */
    private String referenceNo;
    private CustomerInvoiceDTO invoice;

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public DistributorBankAccountDTO getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(DistributorBankAccountDTO bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public CustomerInvoiceDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(CustomerInvoiceDTO invoice) {
        this.invoice = invoice;
    }
}
