/*
 * Fetches the number of retailers that ordered on one day, optionally for one market, and hands it
 * to the listener as an ApiResult under requestCode. Callers set a DailyOrderFilter and call load.
 * load converts the filter into a formatted date and a one-element market list, shows progress,
 * registers the request with addCall and attaches the callback. onCountResponse checks the body
 * and forwards the count, and every failure path delivers an ApiError with the same requestCode.
 */
package app.order2;

import android.content.Context;

import com.dalveno.generic.response.OrderedRetailerCountResponse;
import com.dalveno.generic.response.OrderedRetailerCountResponseData;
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

public class OrderedRetailerCountTask extends BasePresenter {

    public static Integer requestCode = OrderedRetailerCountTask.class.getName().hashCode();
    /**
     * Read only inside load. When null, the request is sent with a null date and a null market
     * list.
     */
    private DailyOrderFilter filter;

    public OrderedRetailerCountTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * checkResponse comes first, then the data block and its count must be present. Any exception
     * becomes an error alert followed by an ApiError result for the listener.
     */
    private void onCountResponse(OrderedRetailerCountResponse response) {
        try {
            super.checkResponse(response);
            OrderedRetailerCountResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException(this.errorContext, "Data");
            }
            // A boxed count: null is treated as missing, while 0 is a valid result and is passed
            // on.
            Integer value = data.getCount();
            if (value == null) {
                throw new MissingDataException(this.errorContext, "List");
            }
            if (this.listener != null) {
                this.listener.onResult(new ApiResult(value, requestCode));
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
        // Raw List, left null unless a market is chosen, for example market id 5 gives [5].
        List marketIdList = null;
        String date = null;
        if (this.filter != null) {
            if (this.filter.getMarket() != null) {
                marketIdList = Collections.singletonList(this.filter.getMarket().getId());
            }
            // The date is formatted only when set, so an unset date reaches the service as null.
            if (this.filter.getDate() != null) {
                date = DateUtils.formatDate(this.filter.getDate());
            }
        }
        Call<OrderedRetailerCountResponse> call = service.getOrderedRetailerCount(date, marketIdList);
        // Each callback method hides progress as its first step, keeping one hide for each show.
        showProgress();
        super.addCall(call);
        call.enqueue(new ApiCallback<OrderedRetailerCountResponse>(this.context) {
            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                // The listener is optional here, as in onCountResponse.
                if (listener != null) {
                    listener.onResult(new ApiResult(new ApiError(), requestCode));
                }
            }

            @Override
            public void onSuccess(Response<OrderedRetailerCountResponse> result) {
                hideProgress();
                // A null body is not checked here; the resulting exception is caught inside
                // onCountResponse.
                onCountResponse(result.body());
            }
        });
    }

}
