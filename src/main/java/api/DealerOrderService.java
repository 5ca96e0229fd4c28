package api;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.DealerOrderDetailsResponse;
import com.dalveno.generic.response.DealerOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import com.dalveno.generic.response.DataResponse;

/** The dealer orders: the list by search criteria, one order by id, its approval, closing and edit. */
public interface DealerOrderService {

    @POST("dealer-order/list")
    Call<DealerOrderListResponse> list(@Body SearchCriteriaDTO criteria);

    @GET("dealer-order/{id}")
    Call<DealerOrderDetailsResponse> fetch(@Path("id") Long id);

    @POST("dealer-order/approve")
    Call<OrderApproveResponse> approve(@Body ApproveDisapproveDTO approval);

    @POST("dealer-order/{id}/close")
    Call<BaseAddResponse> close(@Path("id") Long id);

    /** Stores the order's edited lines; answers its id. */
    @POST("dealer-order/update")
    Call<BaseAddResponse> update(@Body DealerOrderDTO order);

    /** The order priced with its campaigns (applicable, suggested, applied offers). */
    @POST("dealer-order/preview")
    Call<DataResponse<DealerOrderDTO>> preview(@Body DealerOrderDTO order);
}
