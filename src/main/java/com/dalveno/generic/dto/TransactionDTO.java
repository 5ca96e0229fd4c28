/*
 * Holds one ledger entry as four mutable fields, each with a getter and a setter.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One entry of a ledger: its type, amount and the balance before and after. */
public class TransactionDTO implements Serializable {

    private String transactionType;

    private Double amount;

    /**
     * balance and previousBalance are set independently; nothing here derives one from the other
     * or from amount. For example, previousBalance 500 and amount 200 do not make balance 700 or
     * 300 unless a caller sets it so.
     */
    private Double balance;

    private Double previousBalance;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getPreviousBalance() {
        return previousBalance;
    }

    public void setPreviousBalance(Double previousBalance) {
        this.previousBalance = previousBalance;
    }
}
