/*
 * Posts a dealer, carrying its position and photo, to the update-location endpoint through the
 * shared client, and reports the result under UPDATE_TAG. BasePresenter.send runs the call, and
 * the mapper turns a successful body into just the dealer's id.
 */
package dealer;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.response.BaseAddResponse;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Sends a dealer's position and shop photo; the listener gets the dealer's id, or an ApiError, under UPDATE_TAG. */
public class DealerLocationUpdater extends BasePresenter {

    public static final String UPDATE_TAG = "DEALER_LOCATION_UPDATE";

    /**
     * Built on each execute call by the shared Retrofit client; the path is resolved against that
     * client's base URL.
     */
    interface DealerLocationService {
        @POST("dealer/update-location")
        Call<BaseAddResponse> updateLocation(@Body DealerDTO dealer);
    }

    public DealerLocationUpdater(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(DealerDTO dealer) {
        send(ApiClientProvider.get(context).create(DealerLocationService.class).updateLocation(dealer), UPDATE_TAG, true, body -> required(body.getData()).getId());
    }
}
