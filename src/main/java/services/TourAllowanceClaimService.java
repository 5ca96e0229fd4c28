/*
 * Retrofit declarations that list tour-allowance claims by criteria and add a new claim.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TourAllowanceClaimDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The signed-in user's tour-allowance claims. */
public interface TourAllowanceClaimService {

    @POST("tour-allowance-claim/list")
    Call<ContentListResponse<TourAllowanceClaimDTO>> getClaimList(@Body SearchCriteriaDTO criteria);

    /**
     * The new claim is sent as the same TourAllowanceClaimDTO type the list returns as rows.
     */
    @POST("tour-allowance-claim/add")
    Call<BaseAddResponse> addClaim(@Body TourAllowanceClaimDTO claim);
}
