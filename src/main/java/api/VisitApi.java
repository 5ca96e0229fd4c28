package api;

import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.VisitListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Visits: the list by search criteria, and bulk approval or rejection. Engagements are visits with
 * their positions and times: the same list read as engagements, and an engagement's submission.
 */
public interface VisitApi {

    @POST("visit/list")
    Call<VisitListResponse> getVisits(@Body SearchCriteriaDTO criteria);

    @POST("visit/bulk-approval")
    Call<BaseResponse> bulkApprove(@Body BulkApprovalDTO approval);

    @POST("visit/list")
    Call<ContentListResponse<EngagementDTO>> getEngagements(@Body SearchCriteriaDTO criteria);

    /** kind: distributor or customer. */
    @POST("engagement/{kind}/add")
    Call<BaseAddResponse> addEngagement(@Path("kind") String kind, @Body EngagementDTO engagement);
}
