/*
 * Builds a SearchCriteriaDTO from an optional DateRangeFilter2 and sends the list request for the
 * chosen kind. The kind and filter setters must run before execute, which reads both fields only
 * when it builds the criteria.
 */
package api;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import base.BasePresenter;
import filter.DateRangeFilter2;
import helper.ApiClientProvider;
import utils.DateUtils;

/**
 * Loads the sample requisitions of one kind that match the filter (status, date range,
 * distributor, customer, site). The listener gets ApiResult(SampleRequisitionListResponseData |
 * ApiError, TAG).
 */
public class RequisitionListApi extends BasePresenter {

    public static final String TAG = "RequisitionListApi";

    /**
     * Starts as retailer; each setter changes it only when passed true, so false keeps the earlier
     * kind and the last true call wins, e.g. setForDistributor(true) then setForProject(false)
     * leaves distributor.
     */
    private String kind = "retailer";
    private DateRangeFilter2 filter;

    public RequisitionListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setForRetailer(boolean forRetailer) {
        if (forRetailer) kind = "retailer";
    }

    public void setForDistributor(boolean forDistributor) {
        if (forDistributor) kind = "distributor";
    }

    public void setForProject(boolean forProject) {
        if (forProject) kind = "project";
    }

    public void setFilter(DateRangeFilter2 filter) {
        this.filter = filter;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        // With no filter the criteria go out as newly constructed, with none of the filter's
        // fields set.
        if (filter != null) {
            // Status and site are copied even when null, while dates, distributor and customer are
            // set only when present; distributor and customer are sent by id alone.
            criteria.setApproveFilter(filter.getStatus());
            if (filter.getFromDate() != null) criteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
            if (filter.getToDate() != null) criteria.setToDate(DateUtils.formatDate(filter.getToDate()));
            if (filter.getDistributor() != null) criteria.setDistributorId(filter.getDistributor().getId());
            if (filter.getCustomer() != null) criteria.setCustomerId(filter.getCustomer().getId());
            criteria.setProjectId(filter.getSite());
        }
        send(ApiClientProvider.get(context).create(SampleRequisitionApi.class).getList(kind, criteria),
                TAG, true, body -> required(body.getData()));
    }
}
