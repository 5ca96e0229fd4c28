package customerReturn;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ReturnedProductListResponse;
import com.dalveno.generic.response.ReturnedProductListResponseData;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.CustomerReturnedProductApi;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import onReceiveClicked.ReturnFilterCriteria;
import retrofit2.Call;
import retrofit2.Response;
import utils.DateUtils;

/**
 * Finds customers' returned units (returns by serial) by the filter's return status, approval
 * status and date range, and hands the listener their list under REQUEST_TAG, or an ApiError
 * after showing what went wrong.
 */
public class CustomerSerialSearchDialog extends BasePresenter {

    public static final String REQUEST_TAG = "CUSTOMER_RETURNED_PRODUCT_LIST";

    private ReturnFilterCriteria filter;

    public CustomerSerialSearchDialog(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(ReturnFilterCriteria filter) {
        this.filter = filter;
    }

    protected Call<ReturnedProductListResponse> createCall(SearchCriteriaDTO criteria) {
        return ApiClientProvider.get(context).create(CustomerReturnedProductApi.class).getList(criteria);
    }

    protected String getTag() {
        return REQUEST_TAG;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (filter != null) {
            criteria.setReturnStatusFilter(filter.getReturnStatus());
            criteria.setApproveFilter(filter.getApprovalStatus());
            criteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
            criteria.setToDate(DateUtils.formatDate(filter.getToDate()));
        }
        Call<ReturnedProductListResponse> call = createCall(criteria);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<ReturnedProductListResponse>(context) {
            @Override
            public void onSuccess(Response<ReturnedProductListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    ReturnedProductListResponseData data = response.body().getData();
                    if (data == null || data.getContent() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(data.getContent(), getTag()));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), getTag()));
            }
        });
    }
}
