package api;

import com.dalveno.generic.response.BaseAddResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Uploads a file (target, fileName, mimeType, base64 data); the answer holds the attachment's id. */
public interface AttachmentApi {

    @POST("attachment/upload")
    Call<BaseAddResponse> upload(@Body Map<String, Object> file);
}
