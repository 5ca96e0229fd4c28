package com.dalveno.generic.dto;

import java.io.Serializable;

/** A bank account that payments are made into. */
public class BankAccountDTO implements Serializable {

    private Long id;
    private String accountName;
    private String accountNumber;
    private String branchName;
    private BankDTO bank;
    private Boolean active;

    public Long getId() {
        return id;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBranchName() {
        return branchName;
    }

    public BankDTO getBank() {
        return bank;
    }

    /** The name of the account's bank, or null when the bank is not known. */
    public String getBankName() {
        return bank == null ? null : bank.getName();
    }

    public Boolean getActive() {
        return active;
    }
}
