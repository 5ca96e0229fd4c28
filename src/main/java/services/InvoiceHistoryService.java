package services;

import com.dalveno.generic.dto.InvoiceHistoryDetailsDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Day by day totals of one kind of invoice (primary or not, dealer or not) within the criteria. */
public interface InvoiceHistoryService {

    @POST("invoice-history/list")
    Call<ContentListResponse<InvoiceHistoryDetailsDTO>> getHistory(@Query("primary") boolean primary,
                                                                   @Query("forDealerOrder") boolean forDealerOrder,
                                                                   @Body SearchCriteriaDTO searchCriteria);
}
