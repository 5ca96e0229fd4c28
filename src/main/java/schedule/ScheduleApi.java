package schedule;

import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.dalveno.generic.dto.workSchedule.WorkScheduleUpdateRequestDto;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.ContentListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Work schedules: the team's in a month ({"year", "month" from 1}), a user's day (the signed-in
 * user's, or a team member's), and what a day's entries are chosen from.
 */
public interface ScheduleApi {

    @POST("work-schedule/team")
    Call<ContentListResponse<WorkScheduleDto>> getTeamSchedules(@Body Map<String, Integer> month);

    @POST("work-schedule/update")
    Call<BaseResponse> update(@Body WorkScheduleUpdateRequestDto request);

    @GET("work-schedule/options")
    Call<ScheduleOptionsResponse> getOptions();
}
