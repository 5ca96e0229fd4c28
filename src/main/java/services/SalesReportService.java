package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketSummaryListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SalesReportService {

    @POST("report/market-summary")
    Call<MarketSummaryListResponse> getMarketSummary(@Body SearchCriteriaDTO searchCriteria);
}
