package services;

import com.dalveno.generic.dto.CustomerInvoiceListDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Customer (retailer) invoices. */
public interface CustomerInvoiceService {

    @POST("customer-invoice/list")
    Call<ContentListResponse<CustomerInvoiceListDTO>> getInvoiceList(@Body SearchCriteriaDTO criteria);
}
