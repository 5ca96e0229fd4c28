package service;

import com.dalveno.generic.dto.OtpDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseSuccessResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** OTPs: submitting one stores it under a new id; verifying checks a code against the stored one. */
public interface OtpService {

    @POST("otp/submit")
    Call<BaseAddResponse> submitOtp(@Body OtpDTO otp);

    @POST("otp/submit/{target}")
    Call<BaseAddResponse> submitOtpForTarget(@Path("target") String target, @Body OtpDTO otp);

    @POST("otp/verify")
    Call<BaseSuccessResponse> verifyOtp(@Query("token") String token, @Body OtpDTO otp);
}
