/*
 * Extends the general payment with an optional product line, the organisation bank account it went
 * into, the issuer bank, a reference number and an optional distributor invoice; each is a
 * nullable reference with a getter and setter.
 */
package com.dalveno.generic.dto;

/** A payment from a distributor to the organisation, optionally for a product line and against an invoice. */
public class DistributorPaymentDTO extends PaymentDTO {

    private ProductLineDTO productLine;
    /**
     * Uses OrganizationBankAccountDTO, whereas customer and dealer payments use a distributor's
     * account.
     */
    private OrganizationBankAccountDTO bankAccount;
    /**
     * A BankDTO, kept separate from the account the payment goes into.
     */
    private BankDTO issuerBank;
    private String referenceNo;
    private DistributorInvoiceDTO invoice;

    public ProductLineDTO getProductLine() {
        return productLine;
    }

    public void setProductLine(ProductLineDTO productLine) {
        this.productLine = productLine;
    }

    public OrganizationBankAccountDTO getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(OrganizationBankAccountDTO bankAccount) {
        this.bankAccount = bankAccount;
    }

    public BankDTO getIssuerBank() {
        return issuerBank;
    }

    public void setIssuerBank(BankDTO issuerBank) {
        this.issuerBank = issuerBank;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public DistributorInvoiceDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(DistributorInvoiceDTO invoice) {
        this.invoice = invoice;
    }
}
