package api;

import com.dalveno.generic.dto.SampleRequisitionDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseApproveResponse;
import com.dalveno.generic.response.SampleRequisitionDetailsResponse;
import com.dalveno.generic.response.SampleRequisitionListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Sample requisitions of one kind (retailer, distributor, project): the list, one with its lines, its approval, a new one. */
public interface SampleRequisitionApi {

    @POST("sample-requisition/{kind}/list")
    Call<SampleRequisitionListResponse> getList(@Path("kind") String kind, @Body SearchCriteriaDTO criteria);

    @GET("sample-requisition/details/{id}")
    Call<SampleRequisitionDetailsResponse> getById(@Path("id") Long id);

    @POST("sample-requisition/approve")
    Call<BaseApproveResponse> approve(@Body SampleRequisitionDTO requisition);

    @POST("sample-requisition/{kind}/add")
    Call<BaseAddResponse> add(@Path("kind") String kind, @Body SampleRequisitionDTO requisition);
}
