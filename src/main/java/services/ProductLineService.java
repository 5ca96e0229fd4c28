package services;

import com.dalveno.generic.response.ProductLineListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/** Product lines, served by the microservice client. */
public interface ProductLineService {

    @GET("product-line/list")
    Call<ProductLineListResponse> getProductLineList();
}
