/*
 * Retrofit endpoints for stock: three list calls that each post a SearchCriteriaDTO, and two
 * writes that each post a DistributorStockTransactionDTO. Each method returns a Call that does
 * nothing until it is executed.
 */
package service;

import com.dalveno.generic.dto.DistributorStockTransactionDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseSuccessResponse;
import com.dalveno.generic.response.DistributorStockListResponse;
import com.dalveno.generic.response.ProductSerialInfoDistributorMainStockListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** A distributor's stock: list it, set it, adjust it; and a dealer's stock list. */
public interface DistributorStockService {

    @POST("distributor-stock/list")
    Call<DistributorStockListResponse> listStock(@Body SearchCriteriaDTO searchCriteria);

    @POST("distributor-stock/serial/list")
    Call<ProductSerialInfoDistributorMainStockListResponse> listSerialStock(@Body SearchCriteriaDTO searchCriteria);

    /**
     * Dealer stock lives under dealer-stock/ but parses into the same list response as a
     * distributor's stock.
     */
    @POST("dealer-stock/list")
    Call<DistributorStockListResponse> listDealerStock(@Body SearchCriteriaDTO searchCriteria);

    /**
     * Setting and adjusting take the same transaction body but answer with different response
     * types.
     */
    @POST("distributor-stock/set")
    Call<BaseSuccessResponse> saveStock(@Body DistributorStockTransactionDTO stockTransaction);

    @POST("distributor-stock/adjust")
    Call<BaseAddResponse> adjustStock(@Body DistributorStockTransactionDTO stockTransaction);
}
