package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.PrimaryOrderDetailsResponse;
import com.dalveno.generic.response.PrimaryOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The primary (distributor) orders: the list by search criteria, one order by id. */
public interface PrimaryOrderService {

    @POST("primary-order/list")
    Call<PrimaryOrderListResponse> list(@Body SearchCriteriaDTO criteria);

    @GET("primary-order/{id}")
    Call<PrimaryOrderDetailsResponse> fetch(@Path("id") Long id);
}
