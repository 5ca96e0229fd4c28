/*
 * One Retrofit call that posts search criteria to project/list and parses the answer as a content
 * list of ProjectEntry.
 */
package service;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import showDetailProducts.ProjectEntry;

/** The project sites. */
public interface SiteService {

    @POST("project/list")
    Call<ContentListResponse<ProjectEntry>> getSites(@Body SearchCriteriaDTO criteria);
}
