/*
 * Adds seven criteria to the date range inherited from DateRangeFilter. It only stores them, with
 * no checks and no defaults, for whatever code reads the filter.
 */
package onReceiveClicked;

import com.dalveno.generic.dto.DealerDTO;
import filter.DateRangeFilter;

/** What an order list (primary, secondary, dealer or retailer-to-dealer) is filtered by. */
public class OrderFilter extends DateRangeFilter {

    /**
     * A plain string, as are the order type and payment type; nothing here limits which values
     * they may hold.
     */
    private String approveFilter;

    private String orderType;

    /**
     * Boolean objects rather than primitives, so this and subordinatesOnly can each be null as
     * well as true or false, and both start as null on a fresh filter.
     */
    private Boolean isComplete;

    private String paymentType;

    private Boolean subordinatesOnly;

    /**
     * Boxed as well, so a fresh filter holds null here rather than 0.
     */
    private Long userId;

    private DealerDTO dealer;

    public String getApproveFilter() {
        return approveFilter;
    }

    public void setApproveFilter(String approveFilter) {
        this.approveFilter = approveFilter;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Boolean getSubordinatesOnly() {
        return subordinatesOnly;
    }

    public void setSubordinatesOnly(Boolean subordinatesOnly) {
        this.subordinatesOnly = subordinatesOnly;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }
}
