/*
 * Retrofit list calls that each post a SearchCriteriaDTO and get back a typed list response;
 * nothing is sent until the returned Call is executed or enqueued.
 */
package service;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CurrentStockOfProductsListResponse;
import com.dalveno.generic.response.DistributorReturnStockListResponse;
import com.dalveno.generic.response.DistributorStockListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Stock lists; the distributor lists are served by the alternate client. */
public interface StockService {

    @POST("stock/current-products")
    Call<CurrentStockOfProductsListResponse> getCurrentStockOfProducts(@Body SearchCriteriaDTO searchCriteria);

    @POST("stock/distributor/list")
    Call<DistributorStockListResponse> getDistributorStockList(@Body SearchCriteriaDTO searchCriteria);

    /**
     * Return stock comes back as its own response type, apart from the plain distributor stock
     * list.
     */
    @POST("stock/distributor/return/list")
    Call<DistributorReturnStockListResponse> getDistributorReturnStockList(@Body SearchCriteriaDTO searchCriteria);
}
