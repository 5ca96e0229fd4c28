/*
 * Retrofit declarations of the distributor-invoice endpoints: add, search, fetch by id, and
 * approve or cancel. Each method returns a Call that does nothing until it is executed or
 * enqueued.
 */
package services;

import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.DistributorInvoiceListResponse;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.DistributorInvoiceResponse;
import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Distributor (primary) invoices. */
public interface DistributorInvoiceService {

    /**
     * Sends the whole invoice as the request body; the reply reports the add.
     */
    @POST("distributor-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body DistributorInvoiceDTO invoice);

    /** The invoices that match the criteria (an order's invoices, by orderId). */
    @POST("distributor-invoice/list")
    Call<DistributorInvoiceListResponse> search(@Body SearchCriteriaDTO criteria);

    /**
     * The id fills {id}, so 7 requests distributor-invoice/7.
     */
    @GET("distributor-invoice/{id}")
    Call<DistributorInvoiceResponse> fetchById(@Path("id") Long id);

    /** Approves or (isApproved false) cancels the invoice. */
    @POST("distributor-invoice/approve")
    Call<BaseApproveResponse> approve(@Body ApproveDisapproveDTO dto);
}
