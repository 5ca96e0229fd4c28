package d3;

import android.content.Context;

import com.dalveno.generic.response.DealerTypeListResponse;
import com.dalveno.generic.response.DealerTypeListResponseData;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import g2.DealerService;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/** Fetches the dealer types; the listener gets the list, or an ApiError, under KEY. */
public class DealerTypeListManager extends BasePresenter {

    public static final Integer KEY = DealerTypeListManager.class.getName().hashCode();

    public DealerTypeListManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getDealerTypeList() {
        Call<DealerTypeListResponse> call = ApiClientProvider.get(context).create(DealerService.class).getDealerTypeList();
        addCall(call);
        call.enqueue(new ApiCallback<DealerTypeListResponse>(context) {
            @Override
            public void onSuccess(Response<DealerTypeListResponse> response) {
                try {
                    checkResponse(response.body());
                    DealerTypeListResponseData data = response.body().getData();
                    if (data == null || data.getContent() == null) throw new MissingDataException("Dealer types");
                    listener.onResult(new ApiResult(data.getContent(), KEY));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
