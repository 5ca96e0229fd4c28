/*
 * Collects the criteria for one page of a secondary order list. Every field has a setter but no
 * getter, so values go in but cannot be read back through this class, and each stays null until it
 * is set.
 */
package com.dalveno.generic.dto.akijFlour;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** What a secondary order list is asked for: approval state, whether invoiced, distributor, retailer, days, markets, page. */
public class SecondaryOrderListRequestDto {

    private String approveFilter;
    private Boolean isComplete;
    private Long distributorId;
    private Long customerId;
    private String fromDate;
    private String toDate;
    /**
     * Gson reads and writes this field under the JSON name marketIdList, the same name
     * SearchCriteriaDTO uses, so the Java name marketIds can change without changing the request.
     */
    @SerializedName("marketIdList")
    private List<Long> marketIds;
    /**
     * Paging values are Integers with no default and no range check, so nothing here stops a page
     * size of zero or a negative page number.
     */
    private Integer recordsPerPage;
    private Integer pageNumber;

    public void setApproveFilter(String approveFilter) {
        this.approveFilter = approveFilter;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setMarketIds(List<Long> marketIds) {
        this.marketIds = marketIds;
    }

    public void setRecordsPerPage(Integer recordsPerPage) {
        this.recordsPerPage = recordsPerPage;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
}
