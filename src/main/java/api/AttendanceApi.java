package api;

import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.generic.response.AttendanceListResponse;
import com.dalveno.generic.response.BaseAddResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Attendance: a user's records by time range and shift, submitting one, and the place it is given at. */
public interface AttendanceApi {

    @POST("attendance/search")
    Call<AttendanceListResponse> search(@Body SearchCriteriaDTO criteria);

    @POST("attendance/submit")
    Call<BaseAddResponse> submit(@Body UserAttendanceDTO attendance);

    @POST("attendance/location")
    Call<BaseAddResponse> updateLocation(@Body LocationDTO position);
}
