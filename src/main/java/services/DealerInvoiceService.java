/*
 * Retrofit declarations of the dealer-invoice endpoints, each returning an unsent Call. List and
 * single-invoice replies come wrapped in DataResponse, while add and approve use the shared base
 * responses.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DataResponse;
import com.dalveno.generic.response.DealerInvoiceListResponseData;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.BaseApproveResponse;
import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.Body;
import retrofit2.http.POST;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

/** Dealer invoices. */
public interface DealerInvoiceService {

    /**
     * The criteria travel as the body, so the list is read with POST rather than GET.
     */
    @POST("dealer-invoice/list")
    Call<DataResponse<DealerInvoiceListResponseData>> getInvoiceList(@Body SearchCriteriaDTO searchCriteria);

    @POST("dealer-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body DealerInvoiceDTO invoice);

    /**
     * The id fills {id} in the path.
     */
    @GET("dealer-invoice/{id}")
    Call<DataResponse<DealerInvoiceDTO>> fetchById(@Path("id") Long id);

    /** Approves or (isApproved false) cancels the invoice. */
    @POST("dealer-invoice/approve")
    Call<BaseApproveResponse> approve(@Body ApproveDisapproveDTO dto);
}
