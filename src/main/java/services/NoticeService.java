/*
 * Retrofit declarations for reading notices: the my-notices list, and one notice by id.
 */
package services;

import com.dalveno.generic.response.MyNoticeListResponse;
import com.dalveno.generic.response.MyNoticeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface NoticeService {

    @GET("notice/my-notices")
    Call<MyNoticeListResponse> getMyNotices();

    /**
     * The id fills {id} in the path.
     */
    @GET("notice/{id}")
    Call<MyNoticeResponse> getNotice(@Path("id") Long id);
}
