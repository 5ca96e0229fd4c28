package helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalveno.rtm.R;

import auth.TokenHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.PreferenceUtils;

/**
 * Builds the Retrofit clients. The server address is a setting (KEY_SERVER_URL, default from
 * R.string.server_url); the microservice and alternate clients reach the services that the server
 * publishes under their own paths. Each request carries the stored access token.
 */
public class ApiClientProvider {

    public static final String KEY_SERVER_URL = "server_url";

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Retrofit get(Context context) {
        return client(serverUrl(context), context);
    }

    public static Retrofit getMicroserviceClient(Context context) {
        return client(serverUrl(context) + "microservice/", context);
    }

    public static Retrofit getAlternateClient(Context context) {
        return client(serverUrl(context) + "alternate/", context);
    }

    private static String serverUrl(Context context) {
        String url = PreferenceUtils.getString(context, KEY_SERVER_URL, context.getString(R.string.server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    private static Retrofit client(String baseUrl, Context context) {
        Context appContext = context.getApplicationContext();
        // newBuilder shares the connection pool and dispatcher of HTTP
        OkHttpClient httpClient = HTTP.newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String token = TokenHelper.getToken(appContext);
            if (token != null) request.header("Authorization", "Bearer " + token);
            return chain.proceed(request.build());
        }).build();
        // callbacks run on the main thread, where the screens handle them
        return new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).callbackExecutor(MAIN::post)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
