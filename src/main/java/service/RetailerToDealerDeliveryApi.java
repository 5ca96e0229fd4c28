/*
 * Retrofit endpoints for retailer-to-dealer deliveries, laid out like the dealer delivery calls.
 * Advice, add and receive post a RetailerToDealerDeliveryChallanDTO, details and cancel take only
 * an id, and nothing is sent until the returned Call is run.
 */
package service;

import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.RetailerToDealerDeliveryDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Deliveries from dealers to retailers against one retailer-to-dealer invoice: advice, add, details, receive, cancel. */
public interface RetailerToDealerDeliveryApi {

    /**
     * Advice answers with the details type, the same one getDeliveryDetails returns.
     */
    @POST("retailer-to-dealer-delivery/advice")
    Call<RetailerToDealerDeliveryDetailsResponse> advice(@Body RetailerToDealerDeliveryChallanDTO challan);

    @POST("retailer-to-dealer-delivery/add")
    Call<BaseAddResponse> add(@Body RetailerToDealerDeliveryChallanDTO challan);

    @GET("retailer-to-dealer-delivery/{id}")
    Call<RetailerToDealerDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("retailer-to-dealer-delivery/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body RetailerToDealerDeliveryChallanDTO challan);

    /**
     * Cancel posts with only the id in the path.
     */
    @POST("retailer-to-dealer-delivery/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
