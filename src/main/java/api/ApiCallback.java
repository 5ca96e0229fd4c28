package api;

import android.content.Context;

import com.dalveno.generic.response.BaseResponse;
import com.google.gson.Gson;

import auth.TokenHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that splits the outcome in two: a successful reply goes to onSuccess, and
 * everything else to onError. A 401 first has TokenHelper fetch a new token, so the next call is
 * authorised; any other refusal carries the server's status message.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    protected Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
            return;
        }
        if (response.code() == 401) {
            TokenHelper.refreshToken(context);
        }
        onError(new Exception(readMessage(response)));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t);
    }

    private String readMessage(Response<T> response) {
        try {
            BaseResponse body = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
            if (body != null && body.getStatusMessage() != null) return body.getStatusMessage();
        } catch (Exception ignored) {
            // not a status body: fall back to the HTTP status
        }
        return "HTTP " + response.code();
    }
}
