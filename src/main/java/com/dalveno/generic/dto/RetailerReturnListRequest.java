package com.dalveno.generic.dto;

import java.util.List;

/** The retailer return list's criteria: a date range and, when chosen, markets, a distributor and a customer. */
public class RetailerReturnListRequest {

    private String fromDate;
    private String toDate;
    private List<Long> marketIds;
    private Long distributorId;
    private Long customerId;

    public void setFromDate(String fromDate) { this.fromDate = fromDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }
    public void setMarketIds(List<Long> marketIds) { this.marketIds = marketIds; }
    public void setDistributorId(Long distributorId) { this.distributorId = distributorId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
}
