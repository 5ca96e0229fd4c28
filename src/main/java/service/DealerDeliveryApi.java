/*
 * Retrofit endpoints for dealer deliveries; each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it.
 */
package service;

import com.dalveno.generic.dto.DealerDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.DealerDeliveryDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Deliveries from distributors to dealers against one dealer invoice: advice, add, details, receive, cancel. */
public interface DealerDeliveryApi {

    /**
     * Advice answers with the same details type as getDeliveryDetails, so a draft and a stored
     * challan parse into one shape.
     */
    @POST("dealer-delivery/advice")
    Call<DealerDeliveryDetailsResponse> advice(@Body DealerDeliveryChallanDTO challan);

    @POST("dealer-delivery/add")
    Call<BaseAddResponse> add(@Body DealerDeliveryChallanDTO challan);

    @GET("dealer-delivery/{id}")
    Call<DealerDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("dealer-delivery/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body DealerDeliveryChallanDTO challan);

    /**
     * Cancel sends no body; the challan id goes into the path.
     */
    @POST("dealer-delivery/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
