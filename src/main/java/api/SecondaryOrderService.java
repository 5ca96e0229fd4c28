package api;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.OrderApproveResponse;
import com.dalveno.generic.response.OrderTotalOfDayResponse;
import com.dalveno.generic.response.OrderedRetailerCountResponse;
import com.dalveno.generic.response.SecondaryOrderDetailsResponse;
import com.dalveno.generic.response.SecondaryOrderListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import com.dalveno.generic.response.DataResponse;

/** Secondary (retailer) orders. */
public interface SecondaryOrderService {

    @GET("secondary-order/total-of-day")
    Call<OrderTotalOfDayResponse> getOrderTotalOfDay(@Query("date") String date, @Query("marketIdList") List<Long> marketIdList);

    @GET("secondary-order/ordered-retailer-count")
    Call<OrderedRetailerCountResponse> getOrderedRetailerCount(@Query("date") String date, @Query("marketIdList") List<Long> marketIdList);

    @POST("secondary-order/add")
    Call<BaseAddResponse> addSecondaryOrder(@Body SecondaryOrderDTO order);

    @POST("secondary-order/update")
    Call<BaseAddResponse> updateSecondaryOrder(@Body SecondaryOrderDTO order);

    @POST("secondary-order/details")
    Call<SecondaryOrderDetailsResponse> getSecondaryOrderDetails(@Body SecondaryOrderDTO order);

    @POST("secondary-order/list")
    Call<SecondaryOrderListResponse> getSecondaryOrderList(@Body SearchCriteriaDTO searchCriteria);

    @GET("secondary-order/{id}")
    Call<SecondaryOrderDetailsResponse> fetch(@Path("id") Long id);

    @POST("secondary-order/{id}/close")
    Call<BaseAddResponse> close(@Path("id") Long id);

    /** Stores the order's edited lines; answers its id. */
    @POST("secondary-order/update")
    Call<BaseAddResponse> update(@Body SecondaryOrderDTO order);

    @POST("secondary-order/approve")
    Call<OrderApproveResponse> approve(@Body ApproveDisapproveDTO approval);

    /** Makes the customer invoice of an approved order, for all of its lines; answers its id. */
    @POST("secondary-order/{id}/invoice")
    Call<BaseAddResponse> createInvoice(@Path("id") Long orderId);

    /** The order priced with its campaigns (applicable, suggested, applied offers); stored too when save. */
    @POST("secondary-order/preview")
    Call<DataResponse<SecondaryOrderDTO>> preview(@Body SecondaryOrderDTO order, @Query("save") boolean save);
}
