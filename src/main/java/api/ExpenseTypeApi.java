package api;

import com.dalveno.generic.dto.ExpenseSubTypeDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.ExpenseTypeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Expense types (active ones, or those claimable from a tour plan) and the sub types of one type. */
public interface ExpenseTypeApi {

    @POST("expense-type/search")
    Call<ExpenseTypeListResponse> search(@Body SearchCriteriaDTO criteria);

    /** The sub types of the type, or of every type when no type is given. */
    @GET("expense-sub-type/list")
    Call<ContentListResponse<ExpenseSubTypeDTO>> getSubTypes(@Query("expenseTypeId") Long expenseTypeId);
}
