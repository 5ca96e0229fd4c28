/*
 * Searches customers' returned products: setFilter stores the criteria, then execute builds a
 * SearchCriteriaDTO from them and sends it through CustomerReturnedProductApi.getList. The
 * listener receives the content of the response's data under REQUEST_TAG.
 */
package customerReturn;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ReturnedProductListResponse;

import api.ClaimResponseListener;
import api.CustomerReturnedProductApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import onReceiveClicked.ReturnFilterCriteria;
import retrofit2.Call;
import utils.DateUtils;

/**
 * Finds customers' returned units (returns by serial) by the filter's return status, approval
 * status and date range, and hands the listener their list under REQUEST_TAG, or an ApiError
 * after showing what went wrong.
 */
public class CustomerSerialSearchDialog extends BasePresenter {

    public static final String REQUEST_TAG = "CUSTOMER_RETURNED_PRODUCT_LIST";

    /**
     * Optional; with no filter set, execute sends empty criteria.
     */
    private ReturnFilterCriteria filter;

    public CustomerSerialSearchDialog(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(ReturnFilterCriteria filter) {
        this.filter = filter;
    }

    /**
     * createCall and getTag are separate methods, so a subclass can replace the request or the tag
     * that execute uses.
     */
    protected Call<ReturnedProductListResponse> createCall(SearchCriteriaDTO criteria) {
        return ApiClientProvider.get(context).create(CustomerReturnedProductApi.class).getList(criteria);
    }

    protected String getTag() {
        return REQUEST_TAG;
    }

    /**
     * setFilter must be called before execute for the filter to apply; a later change affects only
     * the next call.
     */
    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (filter != null) {
            criteria.setReturnStatusFilter(filter.getReturnStatus());
            criteria.setApproveFilter(filter.getApprovalStatus());
            // Dates are sent as text formatted by DateUtils.formatDate.
            criteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
            criteria.setToDate(DateUtils.formatDate(filter.getToDate()));
        }
        send(createCall(criteria), getTag(), true, body -> required(required(body.getData()).getContent()));
    }
}
