package api;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderDetailsDTO;
import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListDTO;
import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListRequestDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.DataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Retailer returns made on orders, on the server. */
public interface RetailerReturnByOrderApi {

    @POST("retailer-return-by-order/list")
    Call<ContentListResponse<RetailerReturnByOrderListDTO>> getList(@Body RetailerReturnByOrderListRequestDTO request);

    @GET("retailer-return-by-order/{id}")
    Call<DataResponse<RetailerReturnByOrderDetailsDTO>> getDetails(@Path("id") long id);
}
