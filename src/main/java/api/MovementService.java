/*
 * Retrofit paths for movement requests, each posting its request object as the body. The list
 * reply uses the nested MovementListResponse, approve answers a plain BaseResponse, and cancel and
 * add answer a BaseAddResponse whose data holds an id.
 */
package api;

import com.dalveno.generic.dto.MovementAddRequest;
import com.dalveno.generic.dto.MovementApproveRequest;
import com.dalveno.generic.dto.MovementCancelRequest;
import com.dalveno.generic.dto.MovementListDto;
import com.dalveno.generic.dto.MovementListRequest;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The movement requests' server paths. */
public interface MovementService {

    @POST("movement/list")
    Call<MovementListResponse> getMovements(@Body MovementListRequest request);

    @POST("movement/approve")
    Call<BaseResponse> approve(@Body MovementApproveRequest request);

    @POST("movement/cancel")
    Call<BaseAddResponse> cancel(@Body MovementCancelRequest request);

    @POST("movement/add")
    Call<BaseAddResponse> add(@Body MovementAddRequest request);

    /**
     * Adds a data field holding the movement list to BaseResponse; it has no setter, so code can
     * only read it.
     */
    class MovementListResponse extends BaseResponse {
        private List<MovementListDto> data;

        public List<MovementListDto> getData() {
            return data;
        }
    }
}
