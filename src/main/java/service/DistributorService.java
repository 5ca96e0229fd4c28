package service;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The distributor endpoints used by the location and photo update. */
public interface DistributorService {

    @POST("distributor/update-location")
    Call<BaseAddResponse> updateLocation(@Body DistributorDTO distributor);
}
