/*
 * Retrofit declaration that fetches the notification list; the call takes no parameters.
 */
package services;

import com.dalveno.generic.response.NotificationListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface NotificationService {

    @GET("notification/list")
    Call<NotificationListResponse> getNotifications();
}
