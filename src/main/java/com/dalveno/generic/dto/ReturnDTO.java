/*
 * Holds one product return as a data record: who returned what, how much, why, and the outcome.
 * Id, remaining and delivered quantities, status, approval and creation date have no setter, so
 * outside this class they can only be read. returnFromMainStock, refId, image and imageType have a
 * setter but no getter, so they are only written here. Distributor, product, quantity, reason,
 * refund and note can be both read and written.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A returned product with its quantity, reason and state; what was replaced (deliveredQuantity) and refunded is stored against it. */
public class ReturnDTO implements Serializable {

    private Long id;

    private DistributorDTO distributor;

    private ProductDTO product;

    /**
     * Quantities are Double rather than double, so an unset value is null, not 0.0; unboxing a
     * null into a double throws NullPointerException.
     */
    private Double quantity;

    private Double remainingQuantity;

    private Double deliveredQuantity;

    private ReturnReasonDTO reason;

    private String status;

    /**
     * A Boolean with three states, so null stays distinct from false; test it with
     * Boolean.TRUE.equals rather than by unboxing it.
     */
    private Boolean isApproved;

    private Double refundAmount;

    private Boolean returnFromMainStock;

    private String refId;

    private String note;

    /**
     * The picture travels as a String, with imageType beside it naming its kind.
     */
    private String image;

    private String imageType;

    /**
     * Kept as text in whatever form it arrives; nothing here parses or checks it.
     */
    private String createdDate;

    public Long getId() {
        return id;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getRemainingQuantity() {
        return remainingQuantity;
    }

    public Double getDeliveredQuantity() {
        return deliveredQuantity;
    }

    public ReturnReasonDTO getReason() {
        return reason;
    }

    public void setReason(ReturnReasonDTO reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public Double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(Double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setReturnFromMainStock(Boolean returnFromMainStock) {
        this.returnFromMainStock = returnFromMainStock;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
