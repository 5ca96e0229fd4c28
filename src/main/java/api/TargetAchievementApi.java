package api;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.TargetAchievementReportResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TargetAchievementApi {

    @POST("target-achievement/sales")
    Call<TargetAchievementReportResponse> getSalesTargetAchievement(@Body SearchCriteriaDTO searchCriteria);

    @POST("target-achievement/product")
    Call<TargetAchievementReportResponse> getProductTargetAchievement(@Body SearchCriteriaDTO searchCriteria);

    @POST("target-achievement/misc")
    Call<TargetAchievementReportResponse> getMiscTargetAchievement(@Body SearchCriteriaDTO searchCriteria);
}
