package l4;

import android.content.Context;

import com.dalveno.generic.response.MyNoticeListResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.NoticeService;

/** Fetches the signed-in user's notices; the listener gets the list, or an ApiError, under REQUEST_KEY. */
public class NoticeListApi extends BasePresenter {

    public static final Integer REQUEST_KEY = NoticeListApi.class.getName().hashCode();

    public NoticeListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch() {
        ApiClientProvider.get(context).create(NoticeService.class).getMyNotices()
                .enqueue(new ApiCallback<MyNoticeListResponse>(context) {
                    @Override
                    public void onSuccess(Response<MyNoticeListResponse> response) {
                        try {
                            checkResponse(response.body());
                            if (response.body().getData() == null) throw new MissingDataException("Data");
                            deliver(response.body().getData().getContent());
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                        deliver(new ApiError());
                    }
                });
    }

    private void deliver(Object data) {
        if (listener != null) listener.onResult(new ApiResult(data, REQUEST_KEY));
    }
}
