/*
 * Retrofit declarations of the customer-invoice endpoints: add an invoice, list invoices, fetch
 * one by id, and approve or cancel one. Each method only builds a Call, and nothing is sent until
 * the caller executes or enqueues it. The relative paths resolve against the client's base URL.
 */
package services;

import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerInvoiceListDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.generic.response.CustomerInvoiceListResponse;
import com.dalveno.generic.response.CustomerInvoiceResponse;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.response.BaseApproveResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

/** Customer (retailer) invoices. */
public interface CustomerInvoiceService {

    /**
     * Sends the new invoice as the request body; the reply is the shared add response.
     */
    @POST("customer-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body CustomerInvoiceDTO invoice);

    /**
     * Same endpoint as search below; this method reads the reply as a content list of list rows.
     */
    @POST("customer-invoice/list")
    Call<ContentListResponse<CustomerInvoiceListDTO>> getInvoiceList(@Body SearchCriteriaDTO criteria);

    /** The same list, read as whole invoices (an order's invoices, by SearchCriteriaDTO.orderId). */
    @POST("customer-invoice/list")
    Call<CustomerInvoiceListResponse> search(@Body SearchCriteriaDTO criteria);

    /**
     * The id fills {id}, so 42 requests customer-invoice/42.
     */
    @GET("customer-invoice/{id}")
    Call<CustomerInvoiceResponse> fetchById(@Path("id") Long id);

    /** Approves or (isApproved false) cancels the invoice. */
    @POST("customer-invoice/approve")
    Call<BaseApproveResponse> approve(@Body ApproveDisapproveDTO dto);
}
