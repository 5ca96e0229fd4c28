package api;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.RetailerToDealerOrderDetailsResponse;
import com.dalveno.generic.response.RetailerToDealerOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import com.dalveno.generic.response.DataResponse;

/** The retailer-to-dealer orders: the list by search criteria, one order by id, its approval, closing and edit. */
public interface RetailerToDealerOrderService {

    @POST("retailer-to-dealer-order/list")
    Call<RetailerToDealerOrderListResponse> list(@Body SearchCriteriaDTO criteria);

    @GET("retailer-to-dealer-order/{id}")
    Call<RetailerToDealerOrderDetailsResponse> fetch(@Path("id") Long id);

    @POST("retailer-to-dealer-order/approve")
    Call<OrderApproveResponse> approve(@Body ApproveDisapproveDTO approval);

    @POST("retailer-to-dealer-order/{id}/close")
    Call<BaseAddResponse> close(@Path("id") Long id);

    /** Stores the order's edited lines; answers its id. */
    @POST("retailer-to-dealer-order/update")
    Call<BaseAddResponse> update(@Body RetailerToDealerOrderDTO order);

    /** The order priced with its campaigns (applicable, suggested, applied offers). */
    @POST("retailer-to-dealer-order/preview")
    Call<DataResponse<RetailerToDealerOrderDTO>> preview(@Body RetailerToDealerOrderDTO order);
}
