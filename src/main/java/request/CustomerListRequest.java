/*
 * The filter fields and the page position are mutable state: a caller sets them and calls execute,
 * and for paging calls nextPage before the next execute. Unlike the presenters that use send, it
 * enqueues the call itself. A successful answer is checked and its data delivered, and any failure
 * becomes a bare ApiError, all through the private deliver.
 */
package request;

import android.content.Context;

import com.dalveno.generic.response.CustomerListResponse;

import java.util.HashMap;
import java.util.Map;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import service.CustomerService;

/**
 * Asks for one page of customers matching the criteria set on it; nextPage moves to the next page.
 * The listener gets the page's CustomerListResponseData, or an ApiError, under REQUEST_KEY.
 */
public class CustomerListRequest extends BasePresenter {

    public static final String REQUEST_KEY = "CUSTOMER_LIST";

    private String approvalStatus;
    private Long marketId;
    private Long distributorId;
    private Boolean hasAsset;
    /**
     * Starts at 0 unless setPage is called. With the default size of 20, the first execute asks
     * for page 0 of size 20, and after one nextPage it asks for page 1.
     */
    private int page;
    private int pageSize = 20;

    public CustomerListRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setMarketId(Long marketId) {
        this.marketId = marketId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public void setHasAsset(Boolean hasAsset) {
        this.hasAsset = hasAsset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void nextPage() {
        page++;
    }

    public void execute() {
        // Unset filters are put as null values, so every key is present in the map on each call.
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("approvalStatus", approvalStatus);
        criteria.put("marketId", marketId);
        criteria.put("distributorId", distributorId);
        criteria.put("hasAsset", hasAsset);
        criteria.put("page", page);
        criteria.put("size", pageSize);
        Call<CustomerListResponse> call = ApiClientProvider.get(context).create(CustomerService.class).getCustomerList(criteria);
        addCall(call);
        call.enqueue(new ApiCallback<CustomerListResponse>(context) {
            @Override
            public void onSuccess(Response<CustomerListResponse> response) {
                try {
                    checkResponse(response.body());
                    // A response without data is turned into an exception, so it takes the same
                    // path as a failed checkResponse.
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    deliver(response.body().getData());
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                deliver(new ApiError());
            }
        });
    }

    private void deliver(Object data) {
        if (listener != null) listener.onResult(new ApiResult(data, REQUEST_KEY));
    }
}
