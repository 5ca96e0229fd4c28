/*
 * Retrofit endpoints under distributor-delivery/serial that take and return the same challan and
 * details types as the quantity-based distributor deliveries, but with no advice call.
 */
package service;

import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.DistributorDeliveryDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Deliveries to distributors unit by unit (each with its serials): add, details, receive, cancel. */
public interface DistributorSerialDeliveryApi {

    /**
     * Named submit, like the quantity-based call, rather than add.
     */
    @POST("distributor-delivery/serial/submit")
    Call<BaseAddResponse> submit(@Body DistributorDeliveryChallanDTO challan);

    @GET("distributor-delivery/serial/{id}")
    Call<DistributorDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("distributor-delivery/serial/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body DistributorDeliveryChallanDTO challan);

    /**
     * The challan id fills the path and no body is sent.
     */
    @POST("distributor-delivery/serial/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
