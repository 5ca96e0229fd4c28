/*
 * Retrofit endpoints under customer-delivery/serial. The request and response types are the same
 * ones the quantity-based customer delivery calls use, so only the paths tell the two flows apart.
 */
package service;

import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.CustomerDeliveryAdviceResponse;
import com.dalveno.generic.response.CustomerDeliveryDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Deliveries to customers unit by unit, picked from the serials in stock: advice, add, details, receive, cancel. */
public interface ProductSerialDeliveryApi {

    @POST("customer-delivery/serial/advice")
    Call<CustomerDeliveryAdviceResponse> advice(@Body CustomerDeliveryChallanDTO challan);

    @POST("customer-delivery/serial/add")
    Call<BaseAddResponse> add(@Body CustomerDeliveryChallanDTO challan);

    /**
     * Details are fetched by GET with the challan id in the path.
     */
    @GET("customer-delivery/serial/{id}")
    Call<CustomerDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("customer-delivery/serial/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body CustomerDeliveryChallanDTO challan);

    /**
     * The id goes into the path; cancel has no body.
     */
    @POST("customer-delivery/serial/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
