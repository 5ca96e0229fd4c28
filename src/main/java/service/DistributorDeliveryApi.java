package service;

import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.DistributorDeliveryAdviceResponse;
import com.dalveno.generic.response.DistributorDeliveryDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Deliveries to distributors by quantity: advice for invoices, add, details, receive, cancel. */
public interface DistributorDeliveryApi {

    @POST("distributor-delivery/advice")
    Call<DistributorDeliveryAdviceResponse> advice(@Body DistributorDeliveryChallanDTO challan);

    /** Stores the challan: against its invoices, or, with a return list, replacing the returned goods. */
    @POST("distributor-delivery/submit")
    Call<BaseAddResponse> submit(@Body DistributorDeliveryChallanDTO challan);

    @GET("distributor-delivery/{id}")
    Call<DistributorDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("distributor-delivery/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body DistributorDeliveryChallanDTO challan);

    @POST("distributor-delivery/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
