package reportrequest;

import android.content.Context;

import com.dalveno.generic.response.OrderVsDeliveryListResponse;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import services.SalesReportService;

/** Fetches ordered against delivered quantities grouped by USER, SKU or BRAND. */
public class OrderVsDeliveryRequest extends BasePresenter {

    public static final Integer TAG = OrderVsDeliveryRequest.class.getName().hashCode();

    private final String groupBy;

    public OrderVsDeliveryRequest(Context context, ClaimResponseListener listener, String groupBy) {
        super(context, listener);
        this.groupBy = groupBy;
    }

    public void execute() {
        Call<OrderVsDeliveryListResponse> call = ApiClientProvider.get(context).create(SalesReportService.class).getOrderVsDelivery(groupBy);
        addCall(call);
        call.enqueue(new ApiCallback<OrderVsDeliveryListResponse>(context) {
            @Override
            public void onSuccess(Response<OrderVsDeliveryListResponse> response) {
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException("Data");
                    }
                    listener.onResult(new ApiResult(response.body().getData().getContent(), TAG));
                } catch (Exception e) {
                    listener.onResult(new ApiResult(new ApiError(), TAG));
                }
            }

            @Override
            public void onError(Throwable t) {
                listener.onResult(new ApiResult(new ApiError(), TAG));
            }
        });
    }
}
