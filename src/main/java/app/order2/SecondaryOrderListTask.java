/*
 * Fetches the list of secondary orders from the server and hands it to the listener as an
 * ApiResult tagged with requestCode. Callers may set a filter and sort fields, then call load.
 * load builds a SearchCriteriaDTO from them, shows progress and registers the request with the
 * base presenter through addCall before attaching the callback. On success, onListResponse checks
 * the body and passes the order list on. On any failure the listener gets an ApiError under the
 * same requestCode instead.
 */
package app.order2;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.SecondaryOrderListResponse;
import com.dalveno.generic.response.SecondaryOrderListResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.SecondaryOrderService;

import java.util.Collections;
import java.util.List;

import onReceiveClicked.OrderFilter;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import base.BasePresenter;
import api.ClaimResponseListener;

import exception.MissingDataException;

public class SecondaryOrderListTask extends BasePresenter {

    /**
     * Derived from the class name, so it is the same for every instance. Listeners that handle
     * several tasks compare against it to tell this task's results apart.
     */
    public static Integer requestCode = SecondaryOrderListTask.class.getName().hashCode();
    /**
     * Optional. When null, load sends only the active flag and the sort fields.
     */
    private OrderFilter filter;
    /**
     * Sent as-is, null included. Unlike the filter, they are applied whether or not a filter is
     * set.
     */
    private String sortBy;
    private String sortOrder;

    public SecondaryOrderListTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * checkResponse from the base presenter runs first, then data and its content list must both
     * be non-null. Any exception from these steps, including a null body, is shown in an error
     * alert and turned into an ApiError result. The listener is notified only when it is set.
     */
    private void onListResponse(SecondaryOrderListResponse response) {
        try {
            super.checkResponse(response);
            SecondaryOrderListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException(this.errorContext, "Data");
            }
            List<SecondaryOrderDTO> list = data.getContent();
            if (list == null) {
                throw new MissingDataException(this.errorContext, "List");
            }
            if (this.listener != null) {
                this.listener.onResult(new ApiResult(list, requestCode));
            }
        } catch (Exception e) {
            UiUtils.showDialog(this.context, R.string.dialog_title_error, e.getMessage());
            if (this.listener != null) {
                this.listener.onResult(new ApiResult(new ApiError(), requestCode));
            }
        }
    }

    public void setFilter(OrderFilter filter) {
        this.filter = filter;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void load() {
        Retrofit client = ApiClientProvider.get(this.context);
        SecondaryOrderService service = client.create(SecondaryOrderService.class);
        SearchCriteriaDTO dto = new SearchCriteriaDTO();
        // Always asks for active records, whether or not a filter is set.
        dto.setActive(Boolean.TRUE);
        if (this.filter != null) {
            dto.setApproveFilter(this.filter.getApproveFilter());
            dto.setOrderType(this.filter.getOrderType());
            dto.setIsComplete(this.filter.getIsComplete());
            // Distributor and market may be null, and only their ids are sent.
            if (this.filter.getDistributor() != null) {
                dto.setDistributorId(this.filter.getDistributor().getId());
            }
            // Dates go through DateUtils.formatDate and payment type through
            // ValidationUtils.formatPaymentType before sending, so the filter keeps its own types.
            dto.setFromDate(DateUtils.formatDate(this.filter.getFromDate()));
            dto.setToDate(DateUtils.formatDate(this.filter.getToDate()));
            if (this.filter.getMarket() != null) {
                // The one selected market is sent as a one-element list, for example market id 7
                // becomes [7].
                dto.setMarketIdList(Collections.singletonList(this.filter.getMarket().getId()));
            }
            dto.setPaymentType(ValidationUtils.formatPaymentType(this.filter.getPaymentType()));
            dto.setSubordinatesOnly(this.filter.getSubordinatesOnly());
            dto.setUserId(this.filter.getUserId());
        }
        dto.setSortBy(this.sortBy);
        dto.setSortOrder(this.sortOrder);
        Call<SecondaryOrderListResponse> call = service.getSecondaryOrderList(dto);
        // Progress is shown before the callback is attached, and both outcomes hide it first, so
        // each load pairs one show with one hide.
        showProgress();
        super.addCall(call);
        call.enqueue(new ApiCallback<SecondaryOrderListResponse>(this.context) {
            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                if (listener != null) {
                    listener.onResult(new ApiResult(new ApiError(), requestCode));
                }
            }

            @Override
            public void onSuccess(Response<SecondaryOrderListResponse> result) {
                hideProgress();
                // The body is passed on unchecked. Any exception raised while reading it is caught
                // inside onListResponse.
                onListResponse(result.body());
            }
        });
    }

}
