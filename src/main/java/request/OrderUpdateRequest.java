/*
 * Chooses the update endpoint from the order's runtime type and builds the call on the API client.
 * It then hands the call to BasePresenter.send, whose result function takes the id from the
 * answer's data through required.
 */
package request;

import android.content.Context;

import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseAddResponse;

import api.ClaimResponseListener;
import api.DealerOrderService;
import api.PrimaryOrderService;
import api.RetailerToDealerOrderService;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Retrofit;

/** Stores an edited order of any of the four kinds; the listener gets ApiResult(Long id | ApiError, REQUEST_KEY). */
public class OrderUpdateRequest extends BasePresenter {

    public static final Integer REQUEST_KEY = OrderUpdateRequest.class.getName().hashCode();

    public OrderUpdateRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submit(OrderBaseDTO order) {
        Retrofit client = ApiClientProvider.get(context);
        Call<BaseAddResponse> call;
        // The type checks run in this order and the last branch has no test. An order that is none
        // of the first three types, null included, goes to the secondary-order service. The cast
        // throws ClassCastException when a non-null order there is not a SecondaryOrderDTO.
        if (order instanceof PrimaryOrderDTO) call = client.create(PrimaryOrderService.class).update((PrimaryOrderDTO) order);
        else if (order instanceof DealerOrderDTO) call = client.create(DealerOrderService.class).update((DealerOrderDTO) order);
        else if (order instanceof RetailerToDealerOrderDTO) call = client.create(RetailerToDealerOrderService.class).update((RetailerToDealerOrderDTO) order);
        else call = client.create(SecondaryOrderService.class).update((SecondaryOrderDTO) order);
        send(call, REQUEST_KEY, true, body -> required(body.getData()).getId());
    }
}
