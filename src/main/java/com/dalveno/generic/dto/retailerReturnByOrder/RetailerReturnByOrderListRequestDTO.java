package com.dalveno.generic.dto.retailerReturnByOrder;

import java.util.List;

/** The criteria of the returns-by-order list: a date range, and when chosen markets, a distributor, a customer and an approval status. */
public class RetailerReturnByOrderListRequestDTO {

    private String fromDate;
    private String toDate;
    private List<Long> marketIds;
    private Long distributorId;
    private Long customerId;
    private String approveFilter;

    public void setFromDate(String fromDate) { this.fromDate = fromDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }
    public void setMarketIds(List<Long> marketIds) { this.marketIds = marketIds; }
    public void setDistributorId(Long distributorId) { this.distributorId = distributorId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
    public void setApproveFilter(String approveFilter) { this.approveFilter = approveFilter; }
}
