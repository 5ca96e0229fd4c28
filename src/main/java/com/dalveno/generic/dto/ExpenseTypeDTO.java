package com.dalveno.generic.dto;

/** A kind of expense; its sub types are listed under expenseSubTypeTitle when it names one. */
public class ExpenseTypeDTO extends BaseEntityDTO {

    private String name;
    private String expenseSubTypeTitle;

    public String getName() {
        return name;
    }

    public String getExpenseSubTypeTitle() {
        return expenseSubTypeTitle;
    }
}
