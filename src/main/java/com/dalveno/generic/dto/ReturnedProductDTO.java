/*
 * Describes one returned unit, identified by up to two serial strings, along with the product, the
 * distributor or customer, the reason, the refund, and the status and approval. The type nests:
 * its list holds further ReturnedProductDTO objects, so one instance can wrap a batch while each
 * element describes a single unit. Id, status, approval and creation date have getters only.
 * returnFromMainStock, note, image and the list have setters only.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** One returned unit, known by its serials; as the body of an add request, its list holds the units. */
public class ReturnedProductDTO implements Serializable {

    private Long id;

    private ProductDTO product;

    private DistributorDTO distributor;

    /**
     * Distributor and customer are separate fields, and nothing here requires exactly one of them
     * to be set.
     */
    private CustomerDTO customer;

    private ReturnReasonDTO reason;

    private String status;

    private Boolean isApproved;

    /**
     * Serials are Strings, so leading zeros and letters are kept exactly as written.
     */
    private String serialOne;

    private String serialTwo;

    /**
     * Null when unset; unboxing a null Double throws NullPointerException.
     */
    private Double refundAmount;

    private Boolean returnFromMainStock;

    private String note;

    private String image;

    private String createdDate;

    /**
     * Each element is itself a ReturnedProductDTO with its own serials and its own list field. The
     * setter keeps the caller's list object, not a copy.
     */
    private List<ReturnedProductDTO> list;

    public Long getId() {
        return id;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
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

    public String getSerialOne() {
        return serialOne;
    }

    public void setSerialOne(String serialOne) {
        this.serialOne = serialOne;
    }

    public String getSerialTwo() {
        return serialTwo;
    }

    public void setSerialTwo(String serialTwo) {
        this.serialTwo = serialTwo;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setList(List<ReturnedProductDTO> list) {
        this.list = list;
    }
}
