/*
 * Extends the shared order base with a secondary order's own fields: ids and a name for market,
 * customer and distributor, an approval status, a full CustomerDTO, the order lines, a total
 * return amount, and returned goods with their reason. Fields and accessors are interleaved rather
 * than grouped. The order lines have a getter and a setter. totalReturnAmount has a getter only,
 * while returnDetailList and returnReason have setters only.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A retailer (secondary) order: who ordered, where, on which day and for how much, with its lines. */
public class SecondaryOrderDTO extends OrderBaseDTO {

    private Long marketId;

    /**
     * customerId and customerName sit alongside the customer object, and nothing here keeps them
     * consistent with it.
     */
    private Long customerId;

    private String customerName;

    private Long distributorId;

    /**
     * A free string; nothing here restricts its values.
     */
    private String approveStatus;


    public Long getMarketId() {
        return marketId;
    }

    public void setMarketId(Long marketId) {
        this.marketId = marketId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Long getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }



    private CustomerDTO customer;

    /**
     * SecondaryOrderDetailDTO.of builds such a list by copying other lines, and it returns an
     * empty list for null input.
     */
    private List<SecondaryOrderDetailDTO> secondaryOrderDetailList;

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public List<SecondaryOrderDetailDTO> getSecondaryOrderDetailList() {
        return secondaryOrderDetailList;
    }

    public void setSecondaryOrderDetailList(List<SecondaryOrderDetailDTO> secondaryOrderDetailList) {
        this.secondaryOrderDetailList = secondaryOrderDetailList;
    }

    /**
     * Null when unset; this class never computes it from the return lines.
     */
    private Double totalReturnAmount;

    public Double getTotalReturnAmount() {
        return totalReturnAmount;
    }

    /** Products the retailer returns with the order, and why. */
    private List<OrderDetailsBaseDTO> returnDetailList;

    private ReturnReasonDTO returnReason;

    /**
     * Takes exactly List<OrderDetailsBaseDTO>; Java generics are invariant, so a
     * List<SecondaryOrderDetailDTO> cannot be passed without copying it into a list of the base
     * type.
     */
    public void setReturnDetailList(List<OrderDetailsBaseDTO> returnDetailList) {
        this.returnDetailList = returnDetailList;
    }

    public void setReturnReason(ReturnReasonDTO returnReason) {
        this.returnReason = returnReason;
    }
}
