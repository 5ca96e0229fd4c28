package request;

import android.content.Context;

import com.dalveno.generic.dto.akijFlour.SecondaryOrderListRequestDto;
import com.dalveno.generic.response.akijFlour.SecondaryOrderListResponse;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Fetches the secondary orders that match the request and hands the listener the answer's data
 * (SecondaryOrderListResponseData) under SUCCESS, or an ApiError after showing what went wrong.
 */
public class SecondaryOrderListRequest extends BasePresenter {

    public static final Integer SUCCESS = SecondaryOrderListRequest.class.getName().hashCode();

    interface SecondaryOrderListService {
        @POST("secondary-order/list-with-volume")
        Call<SecondaryOrderListResponse> getList(@Body SecondaryOrderListRequestDto request);
    }

    public SecondaryOrderListRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(SecondaryOrderListRequestDto request) {
        send(ApiClientProvider.get(context).create(SecondaryOrderListService.class).getList(request), SUCCESS, true,
                body -> required(body.getData()));
    }
}
