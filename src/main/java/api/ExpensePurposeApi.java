package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ExpensePurposeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The purposes an expense claim can name (active ones when the criteria ask). */
public interface ExpensePurposeApi {

    @POST("expense-purpose/search")
    Call<ExpensePurposeListResponse> search(@Body SearchCriteriaDTO criteria);
}
