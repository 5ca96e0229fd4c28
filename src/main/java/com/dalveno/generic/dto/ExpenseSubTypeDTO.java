package com.dalveno.generic.dto;

/** A sub type of an expense type. */
public class ExpenseSubTypeDTO extends BaseEntityDTO {

    private String name;

    public String getName() {
        return name;
    }
}
