package y3;

import android.content.Context;

import com.dalveno.generic.response.FridgeResponse;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Checks a fridge serial with the server. The listener gets ApiResult(FridgeDto | null when the
 * serial is new | ApiError, SUCCESS_CODE).
 */
public class FridgeSerialApi extends BasePresenter {

    public static final Integer SUCCESS_CODE = FridgeSerialApi.class.getName().hashCode();

    interface Service {
        @GET("fridge/serial/{serial}")
        Call<FridgeResponse> check(@Path("serial") String serial);
    }

    public FridgeSerialApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(String serial) {
        send(ApiClientProvider.getMicroserviceClient(context).create(Service.class).check(serial), SUCCESS_CODE, true, FridgeResponse::getData);
    }
}
