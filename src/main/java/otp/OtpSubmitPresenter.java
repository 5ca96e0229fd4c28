/*
 * Submits an OTP and reports the id the server assigns. submitOtp picks between a plain endpoint
 * and a target-specific one from presenter state set beforehand through setWithTarget and
 * setTarget, then shows progress, registers the call and queues it. Errors show a dialog and send
 * an ApiError event; success goes through handleAddResponse, which unwraps the data and its id and
 * sends the id tagged with requestId.
 */
package otp;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.OtpDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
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

public class OtpSubmitPresenter extends BasePresenter {

    /**
     * Class-name hash placed on every ApiResult this presenter sends.
     */
    public static Integer requestId = OtpSubmitPresenter.class.getName().hashCode();

    /**
     * Path value passed to submitOtpForTarget; only read when withTarget is true.
     */
    private String target;
    /**
     * Defaults to false, so unless setWithTarget(true) is called the plain submitOtp endpoint is
     * used.
     */
    private boolean withTarget;

    public OtpSubmitPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submitOtp(OtpDTO otpDTO) {
        Retrofit apiClient = ApiClientProvider.get(context);
        // A null DTO returns with no progress, dialog or listener callback.
        if (otpDTO == null) return;
        OtpService otpService = apiClient.create(OtpService.class);
        Call<BaseAddResponse> call;
        // The fields are read at call time, so both setters must run first; for example
        // setWithTarget(true) and setTarget("a") make this submitOtpForTarget("a", otpDTO).
        if (withTarget) {
            call = otpService.submitOtpForTarget(target, otpDTO);
        } else {
            call = otpService.submitOtp(otpDTO);
        }
        showProgress();
        addCall(call);
        call.enqueue(
            new ApiCallback<BaseAddResponse>(context) {
                @Override
                public void onError(Throwable t) {
                    hideProgress();
                    // Names the presenter's context explicitly so it cannot resolve to a
                    // same-named field of the ApiCallback subclass.
                    UiUtils.showDialog(OtpSubmitPresenter.this.context, R.string.dialog_title_error, t.getMessage());
                    if (listener != null) {
                        listener.onResult(new ApiResult(new ApiError(), requestId));
                    }
                }

                @Override
                public void onSuccess(Response<BaseAddResponse> response) {
                    hideProgress();
                    handleAddResponse(response.body());
                }
            }
        );
    }

    private void handleAddResponse(BaseAddResponse response) {
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) throw new MissingDataException(errorContext, "Data");
            // The id of the created record is the success result; a null id is reported as missing
            // "Details".
            Long id = data.getId();
            if (id == null) throw new MissingDataException(errorContext, "Details");
            if (listener != null) {
                listener.onResult(new ApiResult(id, requestId));
            }
        } catch (Exception ex) {
            // A failure both shows a dialog and sends an ApiError event, so the listener always
            // hears back once.
            UiUtils.showDialog(context, R.string.dialog_title_error, ex.getMessage());
            if (listener != null) {
                listener.onResult(new ApiResult(new ApiError(), requestId));
            }
        }
    }

    public void setWithTarget(boolean withTarget) {
        this.withTarget = withTarget;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
