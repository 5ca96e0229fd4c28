package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorListResponse;
import com.dalveno.generic.response.DistributorTypeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The server's distributor lists. */
public interface DistributorApi {

    /** Distributors matching the criteria (markets, active only); no criteria gives them all. */
    @POST("distributor/list")
    Call<DistributorListResponse> getDistributorList(@Body SearchCriteriaDTO search);

    @POST("distributor-type/list")
    Call<DistributorTypeListResponse> getDistributorTypeList(@Body SearchCriteriaDTO search);
}
