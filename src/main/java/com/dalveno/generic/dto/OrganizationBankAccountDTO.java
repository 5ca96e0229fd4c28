package com.dalveno.generic.dto;

/** A bank account of the organisation, possibly kept for one distributor or product line. */
public class OrganizationBankAccountDTO extends BankAccountDTO {
}
