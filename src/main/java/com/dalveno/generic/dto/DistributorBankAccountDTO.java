package com.dalveno.generic.dto;

/** A bank account of one distributor. */
public class DistributorBankAccountDTO extends BankAccountDTO {
}
