/*
 * Posts the registration request to the fridge/inject endpoint of the microservice client. The
 * outcome is reported through BasePresenter.send under SUCCESS_CODE.
 */
package y3;

import android.content.Context;

import com.dalveno.generic.dto.microservice.FridgeInjectRequestDto;
import com.dalveno.generic.response.BaseAddResponse;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Registers a fridge at a retailer; the listener gets ApiResult(the fridge's id | ApiError, SUCCESS_CODE). */
public class FridgeInjectApi extends BasePresenter {

    /**
     * Taken from the class name's hash, so it is the same for every instance.
     */
    public static final Integer SUCCESS_CODE = FridgeInjectApi.class.getName().hashCode();

    interface Service {
        @POST("fridge/inject")
        Call<BaseAddResponse> inject(@Body FridgeInjectRequestDto request);
    }

    public FridgeInjectApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(FridgeInjectRequestDto request) {
        // The mapper passes the body's data through required before reading its id, so only the
        // new fridge's id reaches the listener, not the whole response.
        send(ApiClientProvider.getMicroserviceClient(context).create(Service.class).inject(request), SUCCESS_CODE, true,
                body -> required(body.getData()).getId());
    }
}
