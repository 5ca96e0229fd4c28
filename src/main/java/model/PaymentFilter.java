package model;

import com.dalveno.generic.dto.DealerDTO;

import filter.DateRangeFilter;

/**
 * What a payment list is narrowed to: approval state (an ApprovalStatusFilter name), date range,
 * market, distributor, customer or dealer; and which kind of payment the list shows (primary:
 * distributor and dealer payments; forDealerOrder: dealer payments).
 */
public class PaymentFilter extends DateRangeFilter {

    private String approveFilter;
    private DealerDTO dealer;
    private boolean primary;
    private boolean forDealerOrder;

    public String getApproveFilter() {
        return approveFilter;
    }

    public void setApproveFilter(String approveFilter) {
        this.approveFilter = approveFilter;
    }

    public DealerDTO getDealer() {
        return dealer;
    }

    public void setDealer(DealerDTO dealer) {
        this.dealer = dealer;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isForDealerOrder() {
        return forDealerOrder;
    }

    public void setForDealerOrder(boolean forDealerOrder) {
        this.forDealerOrder = forDealerOrder;
    }
}
