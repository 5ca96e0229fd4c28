package service;

import com.dalveno.generic.response.SiteOwnerTypeListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/** Site owner types, served by the microservice client. */
public interface OwnerTypeService {

    @GET("site-owner-type/list")
    Call<SiteOwnerTypeListResponse> getSiteOwnerTypes();
}
