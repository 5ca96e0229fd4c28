/*
 * Retrofit declaration that fetches the follow-ups for one details id.
 */
package services;

import com.dalveno.generic.response.FollowUpListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface FollowUpService {

    /**
     * The details id fills {id}.
     */
    @GET("follow-up/list/{id}")
    Call<FollowUpListResponse> getFollowUps(@Path("id") Long detailsId);
}
