package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DealerOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The dealer orders: the list by search criteria. */
public interface DealerOrderService {

    @POST("dealer-order/list")
    Call<DealerOrderListResponse> list(@Body SearchCriteriaDTO criteria);
}
