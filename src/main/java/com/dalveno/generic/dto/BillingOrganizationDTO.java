package com.dalveno.generic.dto;

/** The organisation an expense is billed to. */
public class BillingOrganizationDTO extends BaseEntityDTO {

    private String name;

    public String getName() {
        return name;
    }
}
