package api;

import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseMultipleAddResponse;
import com.dalveno.generic.response.CustomerReturnListResponse;
import com.dalveno.generic.response.CustomerReturnDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Customers' product returns by quantity. */
public interface CustomerReturnApi {

    /** Those made in the criteria's date range, with the return status and approval status asked for. */
    @POST("customer-return/list")
    Call<CustomerReturnListResponse> getList(@Body SearchCriteriaDTO searchCriteria);

    /** Adds the lines of the body's list; a body with an id and a refund amount records that refund. */
    @POST("customer-return/submit")
    Call<BaseMultipleAddResponse> submit(@Body CustomerReturnDTO body);

    @GET("customer-return/{id}")
    Call<CustomerReturnDetailsResponse> getDetails(@Path("id") Long id);
}
