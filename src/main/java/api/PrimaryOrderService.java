package api;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.PrimaryOrderDetailsResponse;
import com.dalveno.generic.response.PrimaryOrderListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import com.dalveno.generic.response.DataResponse;
import retrofit2.http.Query;

/** The primary (distributor) orders: the list by search criteria, one order by id, its approval, closing and edit. */
public interface PrimaryOrderService {

    @POST("primary-order/list")
    Call<PrimaryOrderListResponse> list(@Body SearchCriteriaDTO criteria);

    @GET("primary-order/{id}")
    Call<PrimaryOrderDetailsResponse> fetch(@Path("id") Long id);

    @POST("primary-order/approve")
    Call<OrderApproveResponse> approve(@Body ApproveDisapproveDTO approval);

    @POST("primary-order/{id}/close")
    Call<BaseAddResponse> close(@Path("id") Long id);

    /** Stores the order's edited lines; answers its id. */
    @POST("primary-order/update")
    Call<BaseAddResponse> update(@Body PrimaryOrderDTO order);

    /** The order priced with its campaigns (applicable, suggested, applied offers); stored too when save. */
    @POST("primary-order/preview")
    Call<DataResponse<PrimaryOrderDTO>> preview(@Body PrimaryOrderDTO order, @Query("save") boolean save);
}
