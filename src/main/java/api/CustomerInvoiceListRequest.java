/*
 * A one-method Retrofit interface: the caller's SearchCriteriaDTO is serialised as the request
 * body and the reply is parsed into a CustomerInvoiceListResponse.
 */
package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CustomerInvoiceListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The customer invoices that match the criteria. */
public interface CustomerInvoiceListRequest {

    @POST("customer-invoice/list")
    Call<CustomerInvoiceListResponse> getInvoiceList(@Body SearchCriteriaDTO searchCriteria);
}
