/*
 * Retrofit declarations that post a search criteria body and get a MarketTargetListResponse back;
 * the three calls differ only in path, one per level of the market tree.
 */
package targets;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketTargetListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Market targets with achievement, one path per level of the market tree. */
public interface MarketTargetService {

    @POST("market-target/list")
    Call<MarketTargetListResponse> getMarketTargets(@Body SearchCriteriaDTO searchCriteria);

    @POST("market-target/second/list")
    Call<MarketTargetListResponse> getSecondMarketTargets(@Body SearchCriteriaDTO searchCriteria);

    @POST("market-target/third/list")
    Call<MarketTargetListResponse> getThirdMarketTargets(@Body SearchCriteriaDTO searchCriteria);
}
