package api;

import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.generic.dto.microservice.TeamPresenceDetailsDto;
import com.dalveno.generic.response.AttendanceListResponse;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.ContentListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Attendance: a user's records by time range and shift, submitting one, the place it is given at,
 * the team's presence on a day ({"date": "yyyy-MM-dd"}), and a supervisor's decision on a record
 * ({"id", "forward", "approve"}).
 */
public interface AttendanceApi {

    @POST("attendance/search")
    Call<AttendanceListResponse> search(@Body SearchCriteriaDTO criteria);

    @POST("attendance/submit")
    Call<BaseAddResponse> submit(@Body UserAttendanceDTO attendance);

    @POST("attendance/location")
    Call<BaseAddResponse> updateLocation(@Body LocationDTO position);

    @POST("attendance/team-presence")
    Call<ContentListResponse<TeamPresenceDetailsDto>> getTeamPresence(@Body Map<String, String> date);

    @POST("attendance/decision")
    Call<BaseAddResponse> decide(@Body Map<String, Object> decision);
}
