package api;

import com.dalveno.generic.dto.ReturnedProductDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseMultipleAddResponse;
import com.dalveno.generic.response.ProductDeliveryAdviceResponse;
import com.dalveno.generic.response.ReturnedProductListResponse;
import com.dalveno.generic.response.ReturnedProductDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Distributors' product returns by serial, one unit each. */
public interface DistributorReturnedProductApi {

    /** Those made in the criteria's date range, with the return status and approval status asked for. */
    @POST("distributor-returned-product/list")
    Call<ReturnedProductListResponse> getList(@Body SearchCriteriaDTO searchCriteria);

    /** Adds the lines of the body's list; a body with an id and a refund amount records that refund. */
    @POST("distributor-returned-product/submit")
    Call<BaseMultipleAddResponse> submit(@Body ReturnedProductDTO body);

    /** The serials of the body's product that its party can return (for a distributor, from the stock the body names). */
    @POST("distributor-returned-product/advice")
    Call<ProductDeliveryAdviceResponse> advice(@Body ReturnedProductDTO body);

    @GET("distributor-returned-product/{id}")
    Call<ReturnedProductDetailsResponse> getDetails(@Path("id") Long id);
}
