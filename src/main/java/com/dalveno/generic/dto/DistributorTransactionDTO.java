/*
 * Extends the general transaction with the distributor whose ledger holds the entry, a reference
 * id, a time and an operation type, each with a getter and setter.
 */
package com.dalveno.generic.dto;

/** An entry of a distributor's ledger. */
public class DistributorTransactionDTO extends TransactionDTO {

    private DistributorDTO distributor;

    /**
     * A String, not a Long, so it is compared as text rather than numerically.
     */
    private String referenceId;

    /**
     * transactionTime and transactionOperationType are plain strings, and no format or set of
     * allowed values is enforced here.
     */
    private String transactionTime;

    private String transactionOperationType;

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getTransactionOperationType() {
        return transactionOperationType;
    }

    public void setTransactionOperationType(String transactionOperationType) {
        this.transactionOperationType = transactionOperationType;
    }
}
