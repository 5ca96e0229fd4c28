/*
 * Extends the general payment with the paying dealer, the distributor bank account it went into
 * and an optional dealer invoice; unlike the customer payment it has no reference number.
 */
package com.dalveno.generic.dto;

/** A payment from a dealer, through a distributor, optionally against an invoice. */
public class DealerPaymentDTO extends PaymentDTO {

    private DealerDTO dealer;
    /**
     * Shares the DistributorBankAccountDTO type with customer payments.
     */
    private DistributorBankAccountDTO bankAccount;
    private DealerInvoiceDTO invoice;

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public DistributorBankAccountDTO getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(DistributorBankAccountDTO bankAccount) {
        this.bankAccount = bankAccount;
    }

    public DealerInvoiceDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(DealerInvoiceDTO invoice) {
        this.invoice = invoice;
    }
}
