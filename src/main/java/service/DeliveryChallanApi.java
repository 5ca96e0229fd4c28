package service;

import com.dalveno.generic.dto.DeliveryChallanListItemDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The delivery challans of every kind that the user may see. */
public interface DeliveryChallanApi {

    @POST("delivery/list")
    Call<ContentListResponse<DeliveryChallanListItemDTO>> getChallanList(@Body SearchCriteriaDTO criteria);
}
