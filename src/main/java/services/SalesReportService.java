/*
 * Retrofit declarations of three sales reports, all fetched by POST.
 */
package services;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketForecastListResponse;
import com.dalveno.generic.response.MarketSummaryListResponse;
import com.dalveno.generic.response.OrderVsDeliveryListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SalesReportService {

    /**
     * The criteria go as the request body.
     */
    @POST("report/market-summary")
    Call<MarketSummaryListResponse> getMarketSummary(@Body SearchCriteriaDTO searchCriteria);

    /**
     * Unlike its neighbours, this report sends no body; only groupBy goes, as a query parameter.
     */
    @POST("report/order-vs-delivery")
    Call<OrderVsDeliveryListResponse> getOrderVsDelivery(@Query("groupBy") String groupBy);

    @POST("report/market-forecast")
    Call<MarketForecastListResponse> getMarketForecasts(@Body SearchCriteriaDTO searchCriteria);
}
