package schedule;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.generic.response.ContentListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Work schedules: the team's in a month ({"year", "month" from 1}). */
public interface ScheduleApi {

    @POST("work-schedule/team")
    Call<ContentListResponse<WorkScheduleDto>> getTeamSchedules(@Body Map<String, Integer> month);
}
