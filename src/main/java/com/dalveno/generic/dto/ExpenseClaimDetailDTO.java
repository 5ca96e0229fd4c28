/*
 * Holds one line of an expense claim as a plain Serializable bean with no logic. It links the
 * chosen purpose, type and sub type as nested DTOs, keeps the route endpoints, amount and free
 * text as fields, and holds the receipt image as a string with its type stored beside it. Nothing
 * here validates or derives a value, and no field is initialised, so each one is null until it is
 * set.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One line of an expense claim: purpose, type, sub type, from/to, amount, notes and the receipt image. */
public class ExpenseClaimDetailDTO implements Serializable {

    private ExpensePurposeDTO expensePurpose;
    private ExpenseTypeDTO expenseType;
    private ExpenseSubTypeDTO expenseSubType;
    private TourPlanDetailDTO tourPlanDetail;
    private String from;
    private String to;
    /**
     * Boxed, so an unset amount is null rather than 0.0, and unboxing it without a check throws
     * NullPointerException.
     */
    private Double amount;
    private String description;
    private String comment;
    /**
     * The receipt image is kept as text, and its kind is set separately through setImageType;
     * nothing here checks that the two match.
     */
    private String image;
    private String imageType;
    private String status;
    /**
     * Boxed Boolean, so null, true and false are three distinct states; test it with
     * Boolean.TRUE.equals rather than by unboxing.
     */
    private Boolean deleted;

    public ExpensePurposeDTO getExpensePurpose() {
        return expensePurpose;
    }

    public void setExpensePurpose(ExpensePurposeDTO expensePurpose) {
        this.expensePurpose = expensePurpose;
    }

    public ExpenseTypeDTO getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(ExpenseTypeDTO expenseType) {
        this.expenseType = expenseType;
    }

    public ExpenseSubTypeDTO getExpenseSubType() {
        return expenseSubType;
    }

    public void setExpenseSubType(ExpenseSubTypeDTO expenseSubType) {
        this.expenseSubType = expenseSubType;
    }

    public void setTourPlanDetail(TourPlanDetailDTO tourPlanDetail) {
        this.tourPlanDetail = tourPlanDetail;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getDeleted() {
        return deleted;
    }
}
