/*
 * Holds a payment method's id, name and the flags for each payment-form field, readable through
 * getters only: no setter and no constructor besides the default is declared. Each flag is a boxed
 * Boolean, so it can be null, and unboxing a null flag into a boolean throws NullPointerException.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A way of paying (cash, cheque, bank deposit...) and which of the payment form's fields it shows and requires. */
public class PaymentMethodDTO implements Serializable {

    private Long id;
    private String name;
    /**
     * Show and required flags come in pairs for bank account, issuer bank, deposited branch and
     * receipt number; the reference number has a show flag only.
     */
    private Boolean showBankAccount;
    private Boolean bankAccountRequired;
    private Boolean showIssuerBank;
    private Boolean issuerBankRequired;
    private Boolean showDepositedBranch;
    private Boolean depositedBranchRequired;
    private Boolean showReferenceNo;
    private Boolean showReceiptNumber;
    private Boolean receiptNumberRequired;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getShowBankAccount() {
        return showBankAccount;
    }

    public Boolean getBankAccountRequired() {
        return bankAccountRequired;
    }

    public Boolean getShowIssuerBank() {
        return showIssuerBank;
    }

    public Boolean getIssuerBankRequired() {
        return issuerBankRequired;
    }

    public Boolean getShowDepositedBranch() {
        return showDepositedBranch;
    }

    public Boolean getDepositedBranchRequired() {
        return depositedBranchRequired;
    }

    public Boolean getShowReferenceNo() {
        return showReferenceNo;
    }

    public Boolean getShowReceiptNumber() {
        return showReceiptNumber;
    }

    public Boolean getReceiptNumberRequired() {
        return receiptNumberRequired;
    }
}
