/*
 * A one-method Retrofit interface: the caller's SearchCriteriaDTO is serialised as the request
 * body, and the reply is parsed into a DistributorInvoiceListResponse.
 */
package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorInvoiceListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The distributor invoices that match the criteria. */
public interface DistributorInvoiceListRequest {

    @POST("distributor-invoice/list")
    Call<DistributorInvoiceListResponse> getInvoiceList(@Body SearchCriteriaDTO searchCriteria);
}
