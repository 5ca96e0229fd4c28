package service;

import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Deliveries to customers. */
public interface CustomerDeliveryApi {

    /** Stores the challan; the returns of its return list count its lines as replaced. */
    @POST("customer-delivery/add")
    Call<BaseAddResponse> add(@Body CustomerDeliveryChallanDTO challan);
}
