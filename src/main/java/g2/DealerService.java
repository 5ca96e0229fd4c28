/*
 * Retrofit endpoints for dealers: list them by search criteria, add one, fetch one by id, and list
 * dealer types. Each method returns a Call that the caller must execute or enqueue.
 */
package g2;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.DealerDetailsResponse;
import com.dalveno.generic.response.DealerListResponse;
import com.dalveno.generic.response.DealerTypeListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DealerService {

    @POST("dealer/list")
    Call<DealerListResponse> getDealerList(@Body SearchCriteriaDTO criteria);

    @POST("dealer/add")
    Call<BaseAddResponse> addDealer(@Body DealerDTO dealer);

    /**
     * The id fills the {id} segment, so 42 requests dealer/42.
     */
    @GET("dealer/{id}")
    Call<DealerDetailsResponse> getDealer(@Path("id") Long id);

    @GET("dealer-type/list")
    Call<DealerTypeListResponse> getDealerTypeList();
}
