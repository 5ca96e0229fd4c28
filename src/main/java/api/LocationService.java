package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.LocationUserLocationListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** A user's tracked positions between two times (userId, fromDateTime, toDateTime). */
public interface LocationService {

    @POST("location/user-location/list")
    Call<LocationUserLocationListResponse> getUserLocationList(@Body SearchCriteriaDTO criteria);
}
