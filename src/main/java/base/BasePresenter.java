package base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dalveno.generic.response.BaseResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import exception.MissingDataException;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the tasks and presenters: it holds the context and the listener that results go to,
 * shows progress and dialogs on the hosting activity, checks a response's status, and keeps the
 * calls it started so that they can be cancelled together.
 */
public class BasePresenter {

    protected Context context;
    protected ClaimResponseListener listener;
    /** The context that MissingDataException messages are read from. */
    protected Context errorContext;
    private final List<Call<?>> calls = new ArrayList<>();
    private ProgressDialog progressDialog;

    public BasePresenter(Context context, ClaimResponseListener listener) {
        this.context = context;
        this.listener = listener;
        this.errorContext = context;
    }

    /** Starts the presenter's request, for presenters whose criteria are set beforehand. */
    public void load() {
    }

    /** Throws when the response is missing or its status is not 200, with the server's message. */
    protected void checkResponse(BaseResponse response) throws Exception {
        if (response == null) throw new MissingDataException("Response");
        Integer code = response.getStatusCode();
        if (code == null || code != 200) {
            String message = response.getStatusMessage();
            throw new Exception(message != null ? message : context.getString(R.string.error_request_failed));
        }
    }

    /** Picks what the listener gets out of a checked answer; throws when it is missing. */
    protected interface Answer<B> {
        Object pick(B body) throws Exception;
    }

    /**
     * Sends the call (kept for cancelCalls), showing progress while it runs when asked. The
     * listener gets what the answer picks from the checked body under key, or, after the error
     * dialog, an ApiError.
     */
    protected <B extends BaseResponse> void send(Call<B> call, Object key, boolean progress, Answer<B> answer) {
        send(call, key, progress, true, answer);
    }

    /** As send, without progress and without the error dialog. */
    protected <B extends BaseResponse> void sendQuietly(Call<B> call, Object key, Answer<B> answer) {
        send(call, key, false, false, answer);
    }

    private <B extends BaseResponse> void send(Call<B> call, Object key, boolean progress, boolean showError, Answer<B> answer) {
        addCall(call);
        if (progress) showProgress();
        call.enqueue(new ApiCallback<B>(context) {
            @Override
            public void onSuccess(Response<B> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    Object data = answer.pick(response.body());
                    if (listener != null) listener.onResult(new ApiResult(data, key));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                if (showError) showErrorDialog(R.string.dialog_title_error, t.getMessage());
                if (listener != null) listener.onResult(new ApiResult(new ApiError(), key));
            }
        });
    }

    /** The data, or a MissingDataException when the answer holds none. */
    protected static <D> D required(D data) throws MissingDataException {
        return required(data, "Data");
    }

    /** The data, or a MissingDataException that names what is missing. */
    protected static <D> D required(D data, String what) throws MissingDataException {
        if (data == null) throw new MissingDataException(what);
        return data;
    }

    protected void addCall(Call<?> call) {
        calls.add(call);
    }

    public void cancelCalls() {
        for (Call<?> call : calls) call.cancel();
        calls.clear();
    }

    protected void showProgress() {
        if (!isActive()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.common_loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    protected void showMessageDialog(int titleRes, String message) {
        if (!isActive()) return;
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message)
                .setPositiveButton(R.string.common_ok, null).show();
    }

    protected void showMessageDialog(int titleRes, int messageRes) {
        showMessageDialog(titleRes, context.getString(messageRes));
    }

    protected void showErrorDialog(int titleRes, String message) {
        showMessageDialog(titleRes, message);
    }

    protected void showSuccessDialog(int titleRes, int messageRes) {
        showMessageDialog(titleRes, context.getString(messageRes));
    }

    private boolean isActive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
