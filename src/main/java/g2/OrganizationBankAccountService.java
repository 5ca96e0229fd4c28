package g2;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.OrganizationBankAccountListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The organisation's bank accounts, optionally those kept for a distributor or a product line. */
public interface OrganizationBankAccountService {

    @POST("organization-bank-account/list")
    Call<OrganizationBankAccountListResponse> listBankAccounts(@Body SearchCriteriaDTO search);
}
