/*
 * A payment record as a plain bean. It links the distributor it runs through and its method,
 * purpose and category as nested DTOs, keeps the deposit branch, amount, receipt number and
 * collection time, and holds a receipt image with its type. Each of these has a getter and a
 * setter with no checks, so any of them may be null, while the approval status has a getter only.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A collection: what every kind of payment (distributor, customer, dealer) carries, with the distributor it goes through (or comes from). */
public class PaymentDTO implements Serializable {

    private Long id;
    private DistributorDTO distributor;
    private PaymentMethodDTO method;
    private PaymentPurposeDTO purpose;
    private PaymentCategoryDTO category;
    private String depositedBranch;
    /**
     * Boxed, so null is distinct from 0.0 and unboxing it throws NullPointerException; totals over
     * payments need a null check.
     */
    private Double amount;
    private String receiptNumber;
    private String collectionTime;
    /**
     * Image and imageType are set separately; nothing ties them together or checks the image
     * content.
     */
    private String image;
    private String imageType;
    /**
     * Only a getter exists, so code using this class can read the status but cannot set it here;
     * compare it with String.equals, which is case-sensitive.
     */
    private String approvalStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public PaymentMethodDTO getMethod() {
        return method;
    }

    public void setMethod(PaymentMethodDTO method) {
        this.method = method;
    }

    public PaymentPurposeDTO getPurpose() {
        return purpose;
    }

    public void setPurpose(PaymentPurposeDTO purpose) {
        this.purpose = purpose;
    }

    public PaymentCategoryDTO getCategory() {
        return category;
    }

    public void setCategory(PaymentCategoryDTO category) {
        this.category = category;
    }

    public String getDepositedBranch() {
        return depositedBranch;
    }

    public void setDepositedBranch(String depositedBranch) {
        this.depositedBranch = depositedBranch;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /** PENDING, FORWARDED, APPROVED or REJECTED, as the server keeps it. */
    public String getApprovalStatus() {
        return approvalStatus;
    }
}
