package api;

import com.dalveno.generic.dto.DailyTaDaClaimDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TaDaClaimStatusDTO;
import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;
import com.dalveno.generic.dto.microservice.TaDaClaimInfoDto;
import com.dalveno.generic.dto.microservice.TaDaClaimRequestDto;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.DataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Travel and daily allowances: daily TA/DA claims (search, forward/approve/reject), a day's claim
 * information (TA claimed, mileage, visits against targets), TA claims and TA claim requests.
 */
public interface TaDaApi {

    @POST("daily-ta-da-claim/search")
    Call<ContentListResponse<DailyTaDaClaimDTO>> search(@Body SearchCriteriaDTO criteria);

    @POST("daily-ta-da-claim/status")
    Call<BaseResponse> updateStatus(@Body TaDaClaimStatusDTO status);

    @GET("ta-claim/info")
    Call<DataResponse<TaDaClaimInfoDto>> getClaimInfo(@Query("date") String date);

    @POST("ta-claim/submit")
    Call<BaseAddResponse> submit(@Body TaDaClaimRequestDto request);

    @GET("ta-claim/request/list")
    Call<ContentListResponse<TaClaimRequestListDto>> getClaimRequests(@Query("fromDate") String fromDate, @Query("toDate") String toDate);
}
