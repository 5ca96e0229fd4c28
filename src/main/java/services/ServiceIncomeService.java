/*
 * Retrofit declarations that list service incomes by criteria and add a new one. Both endpoints
 * sit under the microservice/ path prefix.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.microservice.NewIncomeRequestDto;
import com.dalveno.generic.dto.microservice.ServiceIncomeDto;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Distributors' service incomes. */
public interface ServiceIncomeService {

    /**
     * Criteria go in the body; the reply is a content list of income rows.
     */
    @POST("microservice/service-income/list")
    Call<ContentListResponse<ServiceIncomeDto>> getIncomeList(@Body SearchCriteriaDTO criteria);

    /**
     * Posts the new-income request; the reply reports the add.
     */
    @POST("microservice/service-income/add")
    Call<BaseAddResponse> addIncome(@Body NewIncomeRequestDto income);
}
