package api;

import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.CustomerPaymentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Customers' payments: a payment without an id is added, one with an id is changed. */
public interface CustomerPaymentApi {

    @POST("customer-payment/save")
    Call<BaseAddResponse> submitPayment(@Body CustomerPaymentDTO payment);

    /** The payments matching the criteria (approval state, dates, markets, distributor, customer), with their count and total. */
    @POST("customer-payment/list")
    Call<CustomerPaymentListResponse> getPayments(@Body SearchCriteriaDTO search);
}
