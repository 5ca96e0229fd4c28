/*
 * Retrofit declaration that fetches the tour types matching the criteria posted as the body.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.TourTypeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TourTypeService {

    @POST("tour-type/list")
    Call<TourTypeListResponse> getTourTypeList(@Body SearchCriteriaDTO searchCriteria);
}
