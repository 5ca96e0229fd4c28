package services;

import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Distributor (primary) invoices. */
public interface DistributorInvoiceService {

    @POST("distributor-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body DistributorInvoiceDTO invoice);
}
