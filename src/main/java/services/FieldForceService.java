package services;

import com.dalveno.generic.dto.KpiDTO;
import com.dalveno.generic.dto.TrackingPointDTO;
import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;
import com.dalveno.generic.response.ContentListResponse;

import java.util.Map;

import dto.UserDto;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The field force: markets with their members, the team, members' locations and KPIs. */
public interface FieldForceService {

    /** The markets under the parent (the top level when it is null), each with its member. */
    @POST("market/field-force")
    Call<ContentListResponse<MarketWithFieldForceDto>> getMarkets(@Body Map<String, Object> criteria);

    @GET("user/team-members")
    Call<ContentListResponse<UserDto>> getTeamMembers();

    /** The points one member reported on a day (yyyy-MM-dd), oldest first. */
    @GET("tracking/user/{id}")
    Call<ContentListResponse<TrackingPointDTO>> getTrack(@Path("id") Long userId, @Query("date") String date);

    /** Each team member's latest point. */
    @GET("tracking/current-locations")
    Call<ContentListResponse<TrackingPointDTO>> getCurrentLocations();

    /** A member's KPIs for a month (yyyy-MM). */
    @GET("kpi/user/{id}")
    Call<ContentListResponse<KpiDTO>> getKpis(@Path("id") Long userId, @Query("month") String month);
}
