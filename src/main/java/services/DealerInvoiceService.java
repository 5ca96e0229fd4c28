package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DataResponse;
import com.dalveno.generic.response.DealerInvoiceListResponseData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

/** Dealer invoices. */
public interface DealerInvoiceService {

    @POST("dealer-invoice/list")
    Call<DataResponse<DealerInvoiceListResponseData>> getInvoiceList(@Body SearchCriteriaDTO searchCriteria);

    @POST("dealer-invoice/add")
    Call<BaseAddResponse> addInvoice(@Body DealerInvoiceDTO invoice);
}
