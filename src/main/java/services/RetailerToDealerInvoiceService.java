/*
 * Retrofit declarations of the retailer-to-dealer-invoice endpoints: list, add, fetch by id, and
 * approve or cancel. Each returns an unsent Call, and the list and the single invoice arrive
 * wrapped in DataResponse.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DataResponse;
import com.dalveno.generic.response.RetailerToDealerInvoiceListResponseData;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.BaseApproveResponse;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.Body;
import retrofit2.http.POST;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

/** Retailer-to-dealer invoices. */
public interface RetailerToDealerInvoiceService {

    /**
     * The criteria travel as the body, so this read uses POST.
     */
    @POST("retailer-to-dealer-invoice/list")
    Call<DataResponse<RetailerToDealerInvoiceListResponseData>> getInvoiceList(@Body SearchCriteriaDTO searchCriteria);

    @POST("retailer-to-dealer-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body RetailerToDealerInvoiceDTO invoice);

    /**
     * The id fills {id}; the reply's data is the full invoice DTO.
     */
    @GET("retailer-to-dealer-invoice/{id}")
    Call<DataResponse<RetailerToDealerInvoiceDTO>> fetchById(@Path("id") Long id);

    /** Approves or (isApproved false) cancels the invoice. */
    @POST("retailer-to-dealer-invoice/approve")
    Call<BaseApproveResponse> approve(@Body ApproveDisapproveDTO dto);
}
