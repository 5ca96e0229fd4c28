package g2;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MarketService {

    /** Markets filtered by active, level and parent market. */
    @POST("market/list")
    Call<MarketListResponse> getMarketList(@Body SearchCriteriaDTO criteria);
}
