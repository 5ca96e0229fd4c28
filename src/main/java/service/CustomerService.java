package service;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.CustomerListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The customer endpoints. */
public interface CustomerService {

    /** One page of customers; the body holds the criteria (approvalStatus, marketId, distributorId, hasAsset, page, size). */
    @POST("customer/list")
    Call<CustomerListResponse> getCustomerList(@Body Map<String, Object> criteria);

    @POST("customer/update-location")
    Call<BaseAddResponse> updateLocation(@Body CustomerDTO customer);

    @POST("customer/update-image")
    Call<BaseAddResponse> updateImage(@Body CustomerDTO customer);

    @POST("customer/approve/{id}")
    Call<BaseAddResponse> approve(@Path("id") Long id);
}
