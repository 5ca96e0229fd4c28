package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.PaymentPurposeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** What a payment can be for. */
public interface PaymentPurposeApi {

    /** The purposes kept for the dealer, the distributor (and product line) or the customer asked for (active only). */
    @POST("payment-purpose/list")
    Call<PaymentPurposeListResponse> searchPaymentPurposes(@Body SearchCriteriaDTO search);
}
