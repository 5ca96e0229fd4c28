package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.RetailerToDealerOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The retailer-to-dealer orders: the list by search criteria. */
public interface RetailerToDealerOrderService {

    @POST("retailer-to-dealer-order/list")
    Call<RetailerToDealerOrderListResponse> list(@Body SearchCriteriaDTO criteria);
}
