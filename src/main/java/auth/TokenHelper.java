package auth;

import android.content.Context;

import com.dalveno.rtm.R;

import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import utils.PreferenceUtils;

/**
 * Keeps the access token that every request carries. The server issues it to the configured
 * user; refreshToken asks for a new one (callers do so on a 401) and stores it when it comes.
 */
public class TokenHelper {

    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_USERNAME = "username";

    interface TokenService {
        @POST("auth/token")
        Call<TokenResponse> getToken(@Body TokenRequest request);
    }

    static class TokenRequest {
        String username;
    }

    static class TokenResponse {
        String token;
    }

    public static String getToken(Context context) {
        return PreferenceUtils.getString(context, KEY_TOKEN, null);
    }

    public static void refreshToken(Context context) {
        refreshToken(context, null);
    }

    /** Fetches a new token; onToken, when given, runs once it is stored. */
    public static void refreshToken(Context context, Runnable onToken) {
        Context appContext = context.getApplicationContext();
        TokenRequest request = new TokenRequest();
        request.username = PreferenceUtils.getString(appContext, KEY_USERNAME, appContext.getString(R.string.default_username));
        ApiClientProvider.get(appContext).create(TokenService.class).getToken(request).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().token != null) {
                    PreferenceUtils.putString(appContext, KEY_TOKEN, response.body().token);
                    if (onToken != null) onToken.run();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static void clear(Context context) {
        PreferenceUtils.remove(context, KEY_TOKEN);
    }
}
