package api;

import com.dalveno.generic.dto.BillingOrganizationDTO;
import com.dalveno.generic.dto.BulkApprovalDTO;
import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.ExpenseClaimDetailsResponse;
import com.dalveno.generic.response.ExpenseClaimListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Expense claims: search by owner, dates and approval state, one by id, add, update (an update
 * that carries isApproved approves or rejects), bulk approval, and the billing organisations a
 * claim can be billed to.
 */
public interface ExpenseClaimApi {

    @POST("expense-claim/search")
    Call<ExpenseClaimListResponse> search(@Body SearchCriteriaDTO criteria);

    @GET("expense-claim/{id}")
    Call<ExpenseClaimDetailsResponse> getById(@Path("id") Long id);

    @POST("expense-claim/create")
    Call<BaseAddResponse> create(@Body ExpenseClaimDTO expenseClaim);

    @POST("expense-claim/update")
    Call<BaseAddResponse> update(@Body ExpenseClaimDTO expenseClaim);

    @POST("expense-claim/bulk-approval")
    Call<BaseResponse> bulkApprove(@Body BulkApprovalDTO approval);

    @GET("billing-organization/list")
    Call<ContentListResponse<BillingOrganizationDTO>> getBillingOrganizations();
}
