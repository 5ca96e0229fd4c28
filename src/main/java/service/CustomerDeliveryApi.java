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

/** Deliveries to customers by quantity: advice for invoices, add, details, receive, cancel. */
public interface CustomerDeliveryApi {

    @POST("customer-delivery/advice")
    Call<CustomerDeliveryAdviceResponse> advice(@Body CustomerDeliveryChallanDTO challan);

    /** Stores the challan: against its invoices, or, with a return list, replacing the returned goods. */
    @POST("customer-delivery/add")
    Call<BaseAddResponse> add(@Body CustomerDeliveryChallanDTO challan);

    @GET("customer-delivery/{id}")
    Call<CustomerDeliveryDetailsResponse> getDeliveryDetails(@Path("id") Long id);

    @POST("customer-delivery/receive")
    Call<BaseApproveResponse> receiveDelivery(@Body CustomerDeliveryChallanDTO challan);

    @POST("customer-delivery/{id}/cancel")
    Call<BaseApproveResponse> cancelDelivery(@Path("id") Long id);
}
