/*
 * Retrofit declaration that fetches the project demands matching the search criteria, which are
 * sent as the POST body.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ProjectDemandListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProjectDemandService {

    @POST("project-demand/list")
    Call<ProjectDemandListResponse> getProjectDemands(@Body SearchCriteriaDTO searchCriteria);
}
