/*
 * Fetches the order amount and count for one day, optionally limited to one market, and hands the
 * result to the listener as an ApiResult under requestCode. Callers set a DailyOrderFilter and
 * call load. load turns the filter into a date string and a market list, shows progress, registers
 * the request with addCall and attaches the callback. onTotalResponse checks the body and forwards
 * the OrderAmountAndCountDto, while any failure reaches the listener as an ApiError.
 */
package app.order2;

import android.content.Context;

import com.dalveno.generic.dto.microservice.OrderAmountAndCountDto;
import com.dalveno.generic.response.OrderTotalOfDayResponse;
import com.dalveno.generic.response.OrderTotalOfDayResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.SecondaryOrderService;

import java.util.Collections;
import java.util.List;

import onReceiveClicked.DailyOrderFilter;

import utils.DateUtils;
import utils.UiUtils;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import base.BasePresenter;
import api.ClaimResponseListener;

import exception.MissingDataException;

public class OrderTotalOfDayTask extends BasePresenter {
    public static Integer requestCode = OrderTotalOfDayTask.class.getName().hashCode();
    /**
     * Public and also settable through setFilter. It is read only when load runs, so a later
     * change does not alter a request already sent.
     */
    public DailyOrderFilter filter;

    public OrderTotalOfDayTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * checkResponse runs before the null checks, so a rejected response is reported through its
     * exception message. A missing data block or a missing dto also ends in the alert plus an
     * ApiError result.
     */
    private void onTotalResponse(OrderTotalOfDayResponse response) {
        try {
            super.checkResponse(response);
            OrderTotalOfDayResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException(this.errorContext, "Data");
            }
            OrderAmountAndCountDto dto = data.getDto();
            if (dto == null) {
                throw new MissingDataException(this.errorContext, "List");
            }
            if (this.listener != null) {
                this.listener.onResult(new ApiResult(dto, requestCode));
            }
        } catch (Exception e) {
            UiUtils.showDialog(this.context, R.string.dialog_title_error, e.getMessage());
            if (this.listener != null) {
                this.listener.onResult(new ApiResult(new ApiError(), requestCode));
            }
        }
    }

    public void setFilter(DailyOrderFilter filter) {
        this.filter = filter;
    }

    @Override
    public void load() {
        Retrofit client = ApiClientProvider.get(this.context);
        SecondaryOrderService service = client.create(SecondaryOrderService.class);
        // Both arguments stay null when there is no filter or the field is unset, and are passed
        // to the service as null.
        List marketIdList = null;
        String date = null;
        if (this.filter != null) {
            if (this.filter.getMarket() != null) {
                // A single market becomes a one-element list, for example market id 3 becomes [3].
                marketIdList = Collections.singletonList(this.filter.getMarket().getId());
            }
            // Formatted only when present, so formatDate is never called with null here.
            if (this.filter.getDate() != null) {
                date = DateUtils.formatDate(this.filter.getDate());
            }
        }
        Call<OrderTotalOfDayResponse> call = service.getOrderTotalOfDay(date, marketIdList);
        // Both callback methods hide this progress before doing anything else.
        showProgress();
        super.addCall(call);
        call.enqueue(new ApiCallback<OrderTotalOfDayResponse>(this.context) {
            @Override
            public void onError(Throwable throwable) {
                // Transport failures give the listener the same ApiError that a bad body does,
                // under the same requestCode.
                hideProgress();
                if (listener != null) {
                    listener.onResult(new ApiResult(new ApiError(), requestCode));
                }
            }

            @Override
            public void onSuccess(Response<OrderTotalOfDayResponse> result) {
                hideProgress();
                // Any exception from reading this body, including a null one, is caught inside
                // onTotalResponse.
                onTotalResponse(result.body());
            }
        });
    }

}
