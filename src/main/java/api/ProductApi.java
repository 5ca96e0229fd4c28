/*
 * Two catalogue calls: a POST that sends a ProductSearchDTO as the body and answers a list, and a
 * GET keyed by product id.
 */
package api;

import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.generic.response.ProductDetailsResponse;
import com.dalveno.generic.response.ProductListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The product catalogue on the server. */
public interface ProductApi {

    @POST("product/list")
    Call<ProductListResponse> getList(@Body ProductSearchDTO criteria);

    /**
     * The id fills the {id} segment, so an id of 7 requests product/details/7.
     */
    @GET("product/details/{id}")
    Call<ProductDetailsResponse> getDetails(@Path("id") Long id);
}
