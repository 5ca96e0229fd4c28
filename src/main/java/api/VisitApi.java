package api;

import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.VisitListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Visits: the list by search criteria, and bulk approval or rejection. */
public interface VisitApi {

    @POST("visit/list")
    Call<VisitListResponse> getVisits(@Body SearchCriteriaDTO criteria);

    @POST("visit/bulk-approval")
    Call<BaseResponse> bulkApprove(@Body BulkApprovalDTO approval);
}
