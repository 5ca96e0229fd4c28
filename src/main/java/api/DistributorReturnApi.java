package api;

import com.dalveno.generic.dto.DistributorReturnDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseMultipleAddResponse;
import com.dalveno.generic.response.DistributorReturnListResponse;
import com.dalveno.generic.response.DistributorReturnDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Distributors' product returns by quantity. */
public interface DistributorReturnApi {

    /** Those made in the criteria's date range, with the return status and approval status asked for. */
    @POST("distributor-return/list")
    Call<DistributorReturnListResponse> getList(@Body SearchCriteriaDTO searchCriteria);

    /** Adds the lines of the body's list; a body with an id and a refund amount records that refund. */
    @POST("distributor-return/submit")
    Call<BaseMultipleAddResponse> submit(@Body DistributorReturnDTO body);

    @GET("distributor-return/{id}")
    Call<DistributorReturnDetailsResponse> getDetails(@Path("id") Long id);
}
