package service;

import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Deliveries from a distributor. */
public interface DistributorDeliveryApi {

    /** Stores the challan; the returns of its return list count its lines as replaced. */
    @POST("distributor-delivery/submit")
    Call<BaseAddResponse> submit(@Body DistributorDeliveryChallanDTO challan);
}
