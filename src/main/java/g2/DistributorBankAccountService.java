/*
 * A Retrofit endpoint that posts the search criteria as the request body and returns a Call that
 * has not yet run.
 */
package g2;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorBankAccountListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** A distributor's own bank accounts. */
public interface DistributorBankAccountService {

    @POST("distributor-bank-account/list")
    Call<DistributorBankAccountListResponse> listBankAccounts(@Body SearchCriteriaDTO search);
}
