/*
 * Two POST paths for retailer returns, each posting its request object as the body.
 */
package api;

import com.dalveno.generic.dto.RetailerReturnListDTO;
import com.dalveno.generic.dto.RetailerReturnAddRequest;
import com.dalveno.generic.dto.RetailerReturnListRequest;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Retailer returns on the server. */
public interface RetailerReturnApi {

    /**
     * The list comes back inside a ContentListResponse of RetailerReturnListDTO.
     */
    @POST("retailer-return/list")
    Call<ContentListResponse<RetailerReturnListDTO>> getList(@Body RetailerReturnListRequest request);

    /**
     * The add reply is a BaseAddResponse, the kind that carries the stored record's id.
     */
    @POST("retailer-return/add")
    Call<BaseAddResponse> add(@Body RetailerReturnAddRequest request);
}
