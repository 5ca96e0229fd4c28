package api;

import com.dalveno.generic.dto.DistributorPaymentDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.DistributorPaymentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Distributors' payments: a payment without an id is added, one with an id is changed. */
public interface DistributorPaymentApi {

    @POST("distributor-payment/save")
    Call<BaseAddResponse> submitPayment(@Body DistributorPaymentDTO payment);

    /** The payments matching the criteria (approval state, dates, markets, distributor, customer), with their count and total. */
    @POST("distributor-payment/list")
    Call<DistributorPaymentListResponse> getPayments(@Body SearchCriteriaDTO search);
}
