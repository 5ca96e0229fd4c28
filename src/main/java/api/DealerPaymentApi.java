package api;

import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.DealerPaymentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Dealers' payments: a payment without an id is added, one with an id is changed. */
public interface DealerPaymentApi {

    @POST("dealer-payment/save")
    Call<BaseAddResponse> submitPayment(@Body DealerPaymentDTO payment);

    /** The payments matching the criteria (approval state, dates, markets, distributor, dealer), with their count and total. */
    @POST("dealer-payment/list")
    Call<DealerPaymentListResponse> getPayments(@Body SearchCriteriaDTO search);
}
