package com.dalveno.generic.dto;

/** Why an expense was made. */
public class ExpensePurposeDTO extends BaseEntityDTO {

    private String name;

    public String getName() {
        return name;
    }
}
