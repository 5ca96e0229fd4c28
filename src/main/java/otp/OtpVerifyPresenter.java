/*
 * Verifies an OTP against the server using a token held by the presenter. verifyOtp sends the
 * stored token and the OTP through OtpService, shows progress, registers the call and queues it
 * with an ApiCallback. A transport or API error sends an ApiError event; a response is checked by
 * handleVerifyResponse, which forwards the server's success flag, or shows a dialog and sends
 * ApiError.
 */
package otp;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.OtpDTO;
import com.dalveno.generic.response.BaseSuccessResponse;
import com.dalveno.generic.response.BaseSuccessResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.OtpService;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import api.ApiCallback;
import base.BasePresenter;

import utils.UiUtils;

public class OtpVerifyPresenter extends BasePresenter {

    /**
     * Hash of the class name, tagging every event this presenter emits.
     */
    public static Integer requestId = OtpVerifyPresenter.class.getName().hashCode();

    /**
     * Sent with every verifyOtp call; setToken has to run first or null is passed to the service.
     */
    private String token;

    public OtpVerifyPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void verifyOtp(OtpDTO otp) {
        Retrofit apiClient = ApiClientProvider.get(context);
        OtpService otpService = apiClient.create(OtpService.class);
        Call<BaseSuccessResponse> call = otpService.verifyOtp(token, otp);
        showProgress();
        addCall(call);
        call.enqueue(
            new ApiCallback<BaseSuccessResponse>(context) {
                @Override
                public void onError(Throwable t) {
                    // No dialog is shown here; the caller sees only the ApiError event.
                    hideProgress();
                    if (listener != null) {
                        listener.onResult(new ApiResult(new ApiError(), requestId));
                    }
                }

                @Override
                public void onSuccess(Response<BaseSuccessResponse> response) {
                    hideProgress();
                    handleVerifyResponse(response.body());
                }
            }
        );
    }

    private void handleVerifyResponse(BaseSuccessResponse response) {
        try {
            checkResponse(response);
            BaseSuccessResponseData data = response.getData();
            if (data == null) throw new MissingDataException(errorContext, "Data");
            // The flag itself is the result, so a failed verification arrives as false, not as an
            // error event.
            boolean success = data.getSuccess();
            if (listener != null) {
                listener.onResult(new ApiResult(success, requestId));
            }
        } catch (Exception ex) {
            // Any exception from the checks is shown as a dialog and also reported as ApiError, so
            // the listener always gets one callback.
            UiUtils.showDialog(context, R.string.dialog_title_error, ex.getMessage());
            if (listener != null) {
                listener.onResult(new ApiResult(new ApiError(), requestId));
            }
        }
    }

    public void setToken(String token) {
        this.token = token;
    }
}
